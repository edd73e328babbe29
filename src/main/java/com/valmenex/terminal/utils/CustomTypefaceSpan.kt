/*
 * Overrides both drawing and measuring, so the text is laid out and painted with the same
 * typeface. With a null typeface, both fall back to TypefaceSpan's handling of the family name.
 */
package com.valmenex.terminal.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Sets its text in the given typeface, a font resource's for one; without one (a font that
 * didn't load) the text takes the family's.
 */
class CustomTypefaceSpan(family: String, private val typeface: Typeface?) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        // Assigning the typeface replaces the paint's whole typeface, so the style of an earlier
        // span is not merged in.
        if (typeface == null) super.updateDrawState(ds) else ds.typeface = typeface
    }

    override fun updateMeasureState(paint: TextPaint) {
        if (typeface == null) super.updateMeasureState(paint) else paint.typeface = typeface
    }
}
