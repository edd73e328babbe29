/*
 * Callbacks a terminal view reports to its owner. Most carry the view itself, so one listener can
 * tell several views apart. Cursor moves give the cell left and the cell reached, and key events
 * say whether the key went down or up.
 */
package com.valmenex.terminal.view

import android.view.MotionEvent
import terminal.emulation.core.TerminalKey

/**
 * What the terminal view tells its screen: the keyboard, the cursor, touches, keys held.
 */
interface TerminalStatusListener {
    fun onRenderError()
    fun onKeyboardVisibilityChanged(view: TerminalView, visible: Boolean)
    fun onCursorMoved(fromX: Int, fromY: Int, toX: Int, toY: Int)
    fun onTerminalUpdated()
    fun onKeyWithState(view: TerminalView, key: TerminalKey, down: Boolean)
    fun onCellTouched(view: TerminalView, mode: Int, column: Int, row: Int)
    fun onUrlsTouched(view: TerminalView, urls: ArrayList<String>, event: MotionEvent)
    fun onSpecialKey(name: String)
    fun onFontSizeChanged(view: TerminalView)
    fun onCopyModeCancelled()
}
