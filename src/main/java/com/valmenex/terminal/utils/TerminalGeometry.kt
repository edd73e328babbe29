/*
 * Stateless helpers, called from Java through @JvmStatic. They give the screen and visible-window
 * rects in pixels and turn a pixel into a cell clamped to the grid.
 */
package com.valmenex.terminal.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect

/**
 * Screen sizes and the cell under a point of the terminal.
 */
object TerminalGeometry {

    @JvmStatic
    fun getScreenRect(context: Context): Rect {
        // Display metrics give the size of the whole display, not of the window.
        val metrics = context.resources.displayMetrics
        return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
    }

    // The part of the window not covered by the system's bars or the keyboard; null outside an activity.
    @JvmStatic
    fun getVisibleFrame(context: Context): Rect? {
        val activity = context as? Activity ?: return null
        return Rect().also { activity.window.decorView.getWindowVisibleDisplayFrame(it) }
    }

    /**
     * Integer division maps a pixel to its cell, and the result is then clamped. With charWidth 10
     * and 80 columns, x 25 gives 2 and x 900 gives 79. A negative x clamps to 0, and zero columns
     * or a zero width give 0.
     */
    @JvmStatic
    fun toColumn(x: Int, columns: Int, charWidth: Int): Int =
        if (charWidth <= 0) 0 else (x / charWidth).coerceIn(0, maxOf(0, columns - 1))

    /**
     * Rows follow the same rule: y 35 with charHeight 16 and 24 rows gives row 2.
     */
    @JvmStatic
    fun toRow(y: Int, rows: Int, charHeight: Int): Int =
        if (charHeight <= 0) 0 else (y / charHeight).coerceIn(0, maxOf(0, rows - 1))
}
