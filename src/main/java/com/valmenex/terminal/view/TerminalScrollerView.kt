/*
 * Asks for a redraw through postInvalidate, which Android allows from any thread, each time
 * updateScroll is called.
 */
package com.valmenex.terminal.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The terminal's scroll bar; it is drawn anew when the terminal scrolls.
 */
class TerminalScrollerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun updateScroll() {
        postInvalidate()
    }
}
