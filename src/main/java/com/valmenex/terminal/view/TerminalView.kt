/*
 * Renders a terminal session on an Android View and turns touch, gesture, hardware key and
 * soft-keyboard input into output for that session. A TerminalSession is attached through its
 * property setter, which registers the view for output, applies the current TerminalSettings and
 * builds a fresh TerminalSelectionManager; output callbacks then schedule redraws of the session's
 * display. Key input goes from onKey to handleKeyEvent, then to handleSpecialKey for named keys or
 * to writeKeys for characters, and all of these share the one-shot or locked Ctrl and Alt state.
 * Touches reach the SwipeDetector touch listener first, then either the GestureDetector in normal
 * mode or the selection manager in copy mode. Each measure pass recomputes the column and row grid
 * from the character cell size and resizes the session, while a TerminalStatusListener hears about
 * keyboard, font, cursor, cell and URL events.
 */
package com.valmenex.terminal.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.provider.Settings
import android.text.InputType
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.valmenex.terminal.utils.TerminalGeometry
import com.valmenex.terminal.utils.UrlDetector
import com.valmenex.terminal.utils.logging.CrashReporter
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ssh.terminal.events.TerminalTitleEvent
import com.server.auditor.ssh.client.utils.EventBus
import terminal.emulation.core.KeyMapper
import timber.log.Timber
import terminal.emulation.core.MouseEncoding
import terminal.emulation.core.TerminalKey
import terminal.emulation.core.display.EmulatorListener
import terminal.emulation.core.gestures.GestureDispatcher
import terminal.emulation.core.gestures.KeyNavigationListener
import terminal.emulation.core.gestures.SwipeDetector
import terminal.emulation.core.gestures.TerminalGestureCallback
import terminal.emulation.core.selection.CopyModeListener
import terminal.emulation.core.selection.TerminalSelectionManager
import app.terminal.session.TerminalSession
import app.terminal.session.TextCallback
import terminal.emulation.core.settings.TerminalSettings
import app.terminal.core.io.transport.types.TerminalSessionType

class TerminalView : View, KeyNavigationListener, View.OnKeyListener, EmulatorListener,
    TerminalGestureCallback, TextCallback {

    /**
     * Only setMode reads this enum; COPY_MODE and PASTE_MODE turn off swiping and scrolling, and
     * DEFAULT_MODE changes nothing.
     */
    enum class TerminalMode {
        DEFAULT_MODE, COPY_MODE, PASTE_MODE
    }

    /**
     * Rebuilt each time a session is assigned, so it always reads the buffer of the current
     * session's display, or null when there is none.
     */
    var terminalSelectionManager: TerminalSelectionManager? = null
        private set
    var terminalScrollerView: TerminalScrollerView? = null

    var terminalSettings: TerminalSettings? = null
        set(s) {
            // Stores the settings first, because updateSessionSize reads the char width and height
            // through this property when it recomputes the grid.
            field = s
            terminalSession?.terminalDisplay?.applySettings(field)
            // A resize only happens when a session exists and the grid is non-zero; until then
            // updateSessionSize returns false and nothing is sent.
            updateSessionSize()
        }

    var terminalSession: TerminalSession? = null
        set(session) {
            field = session
            // The output listener and the attached flag are only pushed to a non-null session;
            // assigning null skips these steps but still builds a selection manager with a null
            // buffer.
            if (hasSession()) {
                session?.setOutputListener(this)
                // Reuses the flag stored by setAttachedView, so a session set after attachment
                // still gets the right attached state.
                session?.terminalDisplay?.setAttached(attachedView)
            }
            session?.terminalDisplay?.applySettings(terminalSettings)

            initSelectionManager()
        }

    /**
     * Used to scale the font-size limits and the history size in changeFontSize.
     */
    private val scaledDensity: Float
    private lateinit var swipeDetector: SwipeDetector
    private lateinit var gestureDetector: GestureDetector
    private var statusListener: TerminalStatusListener? = null
    /**
     * Pressed means the modifier applies to the next characters written; locked means writeKeys
     * keeps it set afterwards instead of clearing it.
     */
    private var ctrlPressed: Boolean = false
    private var ctrlLocked: Boolean = false
    private var altPressed: Boolean = false
    private var altLocked: Boolean = false
    /**
     * While true, touches go to the selection manager rather than the gesture detector, and onDraw
     * also paints the selection.
     */
    private var copyMode: Boolean = false
    /**
     * When false, updateLayoutState does nothing, so measuring neither reports keyboard visibility
     * nor resizes the session.
     */
    private var attachedView: Boolean = false
    private var pinchEnabled: Boolean = false

    val columns: Int
        get() {
            // Missing settings and a zero width are handled the same way: the value is logged and
            // 1 is returned, which avoids a division by zero.
            val charWidth = terminalSettings?.charWidth ?: 0
            if (charWidth == 0) {
                CrashReporter.log("Char width", charWidth.toString())
                Timber.e("Char width %d", charWidth)
                return 1
            }

            // Integer division drops any partial cell, for example 1080 px wide with 20 px cells
            // gives 54 columns.
            return terminalWidth / charWidth
        }

    val rows: Int
        get() {
            val charHeight = terminalSettings?.charHeight ?: 0
            if (charHeight == 0) {
                CrashReporter.log("Char height", charHeight.toString())
                Timber.e("Char height %d", charHeight)
                return 1
            }
            // For example, 1500 px of height with 40 px cells gives 37 rows; a negative content
            // height (padding larger than the view) is clamped to 0, which updateSessionSize
            // treats as not ready.
            val rows = terminalHeight / charHeight
            return if (rows >= 0) rows else 0
        }

    /**
     * Content height inside the padding, based on the measured size, so it is 0 until the first
     * measure pass.
     */
    val terminalHeight: Int
        get() = measuredHeight - paddingTop - paddingBottom

    val terminalWidth: Int
        get() = measuredWidth - paddingLeft - paddingRight

    constructor(context: Context) : super(context) {
        // Every constructor reads the scaled density before calling initView, because the val must
        // be assigned in each constructor.
        scaledDensity = context.resources.displayMetrics.scaledDensity
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaledDensity = context.resources.displayMetrics.scaledDensity
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        scaledDensity = context.resources.displayMetrics.scaledDensity
        initView(context)
    }

    private fun hasSession(): Boolean = terminalSession != null

    fun isAltPressed(): Boolean {
        return altPressed
    }


    /**
     * In copy mode the selection manager is handed the current settings and session before each
     * touch, because either may have changed since it was built. The method always returns the
     * result of super.onTouchEvent.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!copyMode) {
            // This detector wraps a GestureDispatcher that was given this view as its listener.
            gestureDetector.onTouchEvent(event)
        } else {
            if (!hasSession()) {
                return super.onTouchEvent(event)
            }

            val selectionManager = terminalSelectionManager
            val session = terminalSession
            if (selectionManager != null && session != null) {
                selectionManager.settings = terminalSettings
                selectionManager.session = session
                selectionManager.onTouch(this, event)
            }

            // A direct invalidate is enough here because touch events arrive on the UI thread.
            invalidateView(false)
        }

        return super.onTouchEvent(event)
    }

    /**
     * The selection manager and swipe detector keep their own references to the listener, so they
     * must be updated here too. The swipe detector was created in initView before any listener
     * existed and holds null until this call.
     */
    fun setOnTerminalStatusChangedListener(listener: TerminalStatusListener?) {
        statusListener = listener
        terminalSelectionManager?.setStatusListener(statusListener)
        swipeDetector.setStatusListener(statusListener)
    }

    fun setPinchEnabled(p: Boolean) {
        pinchEnabled = p
    }

    /**
     * The session is updated right away, and the flag is kept for sessions assigned later and for
     * updateLayoutState.
     */
    fun setAttachedView(attached: Boolean) {
        if (hasSession()) {
            terminalSession?.terminalDisplay?.setAttached(attached)
        }
        attachedView = attached
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // These flags ask the input method not to show its fullscreen extract editor or an Enter
        // action button.
        outAttrs.imeOptions = outAttrs.imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_ENTER_ACTION or EditorInfo.IME_ACTION_NONE
        val appContext = TermiusApplication.getTermiusAppContext()
        // When one particular Pinyin IME is the default input method, plain text input is used
        // instead of the visible-password variation set in the other branch.
        if (Settings.Secure.getString(appContext.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD) == "com.google.android.inputmethod.pinyin/.PinyinIME") {
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            // the visible-password variation keeps other IMEs from composing or correcting input
            outAttrs.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
        outAttrs.privateImeOptions = "nm"

        return object : BaseInputConnection(this@TerminalView, false) {
            /**
             * Deletions requested by the IME become DEL key presses that go through the view's
             * normal key path. When both counts are zero, one DEL is still sent; otherwise one DEL
             * is sent for each character before the cursor, so beforeCount 3 sends three.
             */
            override fun deleteSurroundingText(beforeCount: Int, afterCount: Int): Boolean {
                if (afterCount == 0 && beforeCount == 0) {
                    return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                } else {
                    for (i in 0 until beforeCount) {
                        sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    }
                }
                return true
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (isInEditMode) {
            return
        }

        terminalSession?.also {
            try {
                // Before the first measure pass, or when padding fills the view, there is no area
                // to draw into, so drawing is skipped.
                if (terminalHeight == 0 || terminalWidth == 0) {
                    return
                }
                // Passing the padding offsets lets the display draw its grid inside the padded
                // content area.
                it.terminalDisplay.draw(canvas, paddingTop, paddingLeft)
                if (copyMode) {
                    terminalSelectionManager?.let { selectionManager ->
                        if (selectionManager.isSelecting()) {
                            selectionManager.draw(canvas)
                        }
                    }
                }
            } catch (oom: OutOfMemoryError) {
                CrashReporter.reportException(oom)
                statusListener?.onRenderError()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Needed so the view can hold focus and receive key events and an input connection while
        // the user is touching the screen.
        isFocusableInTouchMode = true
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (copyMode) {
            // Any key press cancels the current selection.
            terminalSelectionManager?.clearSelection()
        }

        // Returning false for Back lets the system handle it instead of sending it to the
        // terminal.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }

        // super.onKeyDown runs before handleKeyEvent and is called on every key, because it is
        // stored in a variable rather than being short-circuited by the OR.
        val onKeyDown = super.onKeyDown(keyCode, event)
        return handleKeyEvent(keyCode, event) || onKeyDown
    }

    override fun onLongPress(e: MotionEvent) {
        // The long press only enters copy mode when the swipe detector grants it, which
        // setIsLongPressGranted controls.
        if (swipeDetector.isLongPressGranted) {
            handleLongPress(e)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each measure pass can follow a keyboard show or hide, so layout state and the session
        // size are refreshed here.
        updateLayoutState()
    }

    private fun updateLayoutState() {
        if (!attachedView) {
            return
        }

        val isKeyboardVisible = isKeyboardShown()
        statusListener?.onKeyboardVisibilityChanged(this, isKeyboardVisible)
        if (hasSession()) {
            val emulator = terminalSession?.terminalDisplay
            // The display jumps back to the live bottom after a resize, except in copy mode, where
            // the scrolled position holds the selection.
            if (emulator != null && !emulator.isAtBottom && !copyMode) {
                emulator.scrollToBottom()
            }

            updateSessionSize()
        }
    }

    private fun isKeyboardShown(): Boolean {
        if (isInEditMode) {
            return false
        }
        val displayHeight = TerminalGeometry.getScreenRect(context).height()
        val frame = TerminalGeometry.getVisibleFrame(context)
        // The keyboard counts as shown when the visible frame is shorter than the screen below its
        // top. For example, with a 2000 px screen, a frame top of 80 and a frame height of 1100:
        // 1100 < 1920 gives true, while a full 1920 px frame gives false.
        return frame != null && frame.height() != 0 && frame.height() < displayHeight - frame.top
    }

    fun isCursorPositioningSupported(): Boolean {
        // Returns true only while Ctrl is set, whether as a one-shot or a locked modifier.
        return ctrlPressed
    }

    private fun isControlModifier(event: KeyEvent): Boolean {
        // ctrlKeyMode 1 matches Ctrl alone, and mode 2 matches Ctrl+Shift; Alt must be up in both,
        // and any other mode never matches.
        return when (terminalSettings?.ctrlKeyMode) {
            1 -> event.isCtrlPressed && !event.isShiftPressed && !event.isAltPressed
            2 -> event.isCtrlPressed && event.isShiftPressed && !event.isAltPressed
            else -> false
        }
    }

    fun setIsLongPressGranted(longPressGranted: Boolean) {
        swipeDetector.isLongPressGranted = longPressGranted
    }

    /**
     * Scrolling and swiping are mutually exclusive: enabling gesture mode turns scrolling on and
     * swiping off, and disabling it does the opposite.
     */
    fun setGestureMode(enabled: Boolean) {
        swipeDetector.setScrollEnabled(enabled)
        swipeDetector.setSwipeEnabled(!enabled)
    }

    fun setSwipeDetectorTimerTick(value: Int) {
        swipeDetector.setTimerTick(value)
    }

    fun isPrimaryScreen(): Boolean {
        terminalSession?.let {
            return when (it.terminalDisplay.screenType) {
                // Screen types 0, 2 and 3 count as primary; any other type, or having no session,
                // gives false.
                0, 2, 3 -> true
                else -> false
            }
        }
        return false
    }

    override fun onUpdate() {
        notifyTerminalUpdated()
    }

    // The session's parser thread delivers new screen text; the view draws it anew.
    override fun onTextReceived(text: String) {
        invalidateView(true)
    }

    /**
     * The key handler is reset before scrolling. Only scrolls started by the user move the
     * selection in copy mode; requests from the selection manager itself pass userInitiated as
     * false.
     */
    fun scrollDisplay(line: Int, up: Boolean, userInitiated: Boolean) {
        terminalSession?.let {
            it.keyHandler?.reset()

            if (copyMode && userInitiated) {
                terminalSelectionManager?.scrollTo(line, up)
            }

            if (up) {
                it.terminalDisplay.scrollUp(line)
            } else {
                it.terminalDisplay.scrollDown(line)
            }

            terminalScrollerView?.updateScroll()
            // Posted invalidation is used because scroll requests can come from callbacks outside
            // a draw pass.
            invalidateView(true)
        }
    }

    override fun onScrolled(topLine: Int, fromUser: Boolean) {
        // A positive topLine scrolls up by that many lines, and zero or less scrolls down; for
        // example, topLine 3 calls scrollDisplay(3, true, fromUser).
        scrollDisplay(topLine, topLine > 0, fromUser)
        if (TermiusStorage.getInstance().isSelectionEventsEnabled) {
            // The title event is posted only when the stored selection-events flag is on, and
            // carries an empty title when there is no session.
            EventBus.getInstance().post(TerminalTitleEvent(terminalSession?.terminalDisplay?.getTitle() ?: ""))
        }
    }

    override fun onSingleTap(e: MotionEvent) {
        val column = TerminalGeometry.toColumn(
            e.x.toInt(),
            columns,
            terminalSettings?.charWidth ?: 0
        )
        // The row is shifted by one after conversion, and that shifted value is used both for the
        // URL lookup and for the cell notification.
        val row = TerminalGeometry.toRow(
            e.y.toInt(),
            rows,
            terminalSettings?.charHeight ?: 0
        ) + 1

        terminalSession?.let {
            val mouseMode = it.terminalDisplay.screenType
            val extractor = UrlDetector(it)
            val urls = extractor.findUrls(column, row)
            // A URL at the tapped cell takes priority; only when none is found is the tap reported
            // as a cell touch, with the display's screen type as the mode.
            if (urls.isEmpty()) {
                notifyCellTouched(mouseMode, column, row)
            } else {
                notifyUrlsTouched(urls, e)
            }
        }
    }

    override fun onPinch(scaleFactor: Float) {
        // Each pinch callback changes the size by exactly one step, up for a scale of 1 or more
        // and down otherwise, and only when pinching is enabled.
        val sign = if (scaleFactor >= 1) 1 else -1
        if (pinchEnabled) {
            changeFontSize(sign)
        }
    }

    override fun onTab(e: MotionEvent) {
        if (!hasSession()) {
            return
        }

        terminalSession?.let {
            // A tab gesture sends a literal tab character and tells the listener which special key
            // was produced.
            it.sendChar('\t')
            statusListener?.onSpecialKey("Tab")
        }
    }

    override fun onRefresh() {
        invalidateView(true)
    }

    override fun onScroll(clx: Int, cly: Int) {
        handleScroll(clx, cly)
    }

    /**
     * In this and the next navigation handlers, application cursor-key mode chooses the _APP
     * variant of the key, and sendControlKey scrolls back to the bottom before sending.
     */
    override fun onEnd() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_End_APP)
            return
        } else {
            sendControlKey(TerminalKey.Key_End)
        }
    }

    override fun onPageDown() {
        sendControlKey(TerminalKey.Key_Page_Down)
    }

    override fun onHome() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_Home_APP)
        } else {
            sendControlKey(TerminalKey.Key_Home)
        }
    }

    override fun onPageUp() {
        sendControlKey(TerminalKey.Key_Page_Up)
    }

    override fun onDownArrow() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_DownArrow_APP)
        } else {
            sendControlKey(TerminalKey.Key_DownArrow)
        }
    }

    override fun onLeftArrow() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_LeftArrow_APP)
        } else {
            sendControlKey(TerminalKey.Key_LeftArrow)
        }
    }

    override fun onUpArrow() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_UpArrow_APP)
        } else {
            sendControlKey(TerminalKey.Key_UpArrow)
        }
    }

    override fun onRightArrow() {
        val emulator = terminalSession?.terminalDisplay
        if (emulator != null && emulator.isApplicationCursorKeys) {
            sendControlKey(TerminalKey.Key_RightArrow_APP)
        } else {
            sendControlKey(TerminalKey.Key_RightArrow)
        }
    }

    /**
     * Neither mode turns scrolling or swiping back on; that only happens through setGestureMode.
     */
    fun setMode(mode: TerminalMode) {
        when (mode) {
            TerminalMode.DEFAULT_MODE -> {
            }
            TerminalMode.COPY_MODE, TerminalMode.PASTE_MODE -> {
                swipeDetector.setScrollEnabled(false)
                swipeDetector.setSwipeEnabled(false)
            }
        }
    }

    fun sendText(text: String) {
        // Sending text always leaves copy mode and redraws, so any selection overlay disappears.
        copyMode = false
        invalidateView(true)
        terminalSession?.sendString(text)
    }

    fun sendMouseEvent(x: Int, y: Int) {
        terminalSession?.let {
            val mouseMode = it.terminalDisplay.mouseTrackingMode
            // The coordinates are encoded using the display's current mouse tracking mode, and the
            // result is sent as a string.
            it.sendString(MouseEncoding.encode(mouseMode, x, y))
        }
    }

    fun setCopyMode(copyMode: Boolean) {
        this.copyMode = copyMode
    }

    fun setCursorEnabled(enabled: Boolean) {
        if (terminalSession?.terminalDisplay != null) {
            terminalSession?.terminalDisplay?.isCursorEnabled = enabled
            invalidateView(true)
        }
    }

    /**
     * With no session this does nothing; otherwise the touch that started copy mode becomes the
     * first touch the selection manager sees.
     */
    fun enterCopyMode(event: MotionEvent) {
        if (terminalSession == null) {
            return
        }
        this.copyMode = true
        terminalSelectionManager?.also {
            it.settings = terminalSettings
            it.session = terminalSession
            it.onTouch(this, event)
        }
        invalidateView(true)
    }

    fun increaseFontSize() {
        changeFontSize(1)
    }

    fun decreaseFontSize() {
        changeFontSize(-1)
    }

    /**
     * The listener is only told when the modifier is pressed; clearing it through this method
     * sends no notification, unlike the automatic release in writeKeys.
     */
    fun setUseCtrl(pressed: Boolean, locked: Boolean) {
        this.ctrlPressed = pressed
        this.ctrlLocked = locked

        if (pressed) {
            sendKeyWithState(TerminalKey.Key_Ctrl, pressed)
        }
    }

    fun setUseAlt(pressed: Boolean, locked: Boolean) {
        this.altPressed = pressed
        this.altLocked = locked

        if (pressed) {
            sendKeyWithState(TerminalKey.Key_Alt, pressed)
        }
    }

    private fun handleScroll(clx: Int, cly: Int) {
        // A row inside the grid is reported as a cursor move; otherwise the session is resized
        // with clx and cly passed as the column and row counts.
        if (rows > cly) {
            notifyCursorMoved(clx, cly)
        } else {
            terminalSession?.resize(clx, cly, terminalWidth, terminalHeight)
        }
    }

    private fun handleLongPress(e: MotionEvent) {
        enterCopyMode(e)
    }

    private fun changeFontSize(delta: Int) {
        val settings = terminalSettings

        // When there are no settings a base of 8 is used, but the null check below rejects the
        // change anyway.
        val oldSize = settings?.fontSize ?: "8".toInt()
        val newSize = oldSize + delta

        // The allowed sizes scale with the font density: with scaledDensity 2.0 they run from 4 to
        // 144, so a step from 144 to 145 is rejected and only logged.
        if (settings == null || newSize == oldSize || newSize > 72 * scaledDensity || newSize < 2 * scaledDensity) {
            Timber.w("onFontSizeChange()... Incorrect value of size")
        } else {
            // Assigning through the property setter reapplies the settings to the display and
            // resizes the session.
            terminalSettings = settings.apply {
                fontSize = newSize
            }

            updateSessionSize()
            terminalSession?.keyHandler?.reset()
            invalidateView(true)

            // History is sized from the unscaled font size; for example, size 30 at scaledDensity
            // 2.0 gives 15.
            terminalSession?.setMaxHistory((newSize / scaledDensity).toInt())
            statusListener?.onFontSizeChanged(this)
        }
    }

    private fun updateSessionSize(): Boolean {
        val rowCount = rows
        val columnCount = columns
        // Returns false without resizing when there is no session or the grid has zero rows or
        // columns, which happens before the first measure pass.
        return if (rowCount == 0 || columnCount == 0 || !hasSession()) {
            false
        } else {
            terminalSession
                ?.resize(columnCount, rowCount, terminalWidth, terminalHeight)
                ?: false
        }
    }

    private fun notifyCursorMoved(x: Int, y: Int) {
        statusListener?.onCursorMoved(x, y, x, y)
    }

    private fun notifyTerminalUpdated() {
        statusListener?.onTerminalUpdated()
    }

    /**
     * When panic is true, postInvalidate is used, which may be called from any thread; otherwise
     * invalidate is used, which must run on the UI thread.
     */
    private fun invalidateView(panic: Boolean) {
        if (panic) {
            postInvalidate()
        } else {
            invalidate()
        }
    }

    private fun handleKeyInput(kcode: Int, event: KeyEvent): Boolean {
        sendKeyChars(kcode, event)
        return true
    }

    private fun sendKeyChars(kcode: Int, event: KeyEvent) {
        try {
            // An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole string in its
            // characters; any other event is mapped to a single char.
            val chars = if (event.action == KeyEvent.ACTION_MULTIPLE && event.keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                event.characters.toCharArray()
            } else {
                charArrayOf(KeyMapper.toChar(kcode, event))
            }
            writeKeys(chars)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendControlKey(key: TerminalKey) {
        terminalSession?.let {
            val emulator = it.terminalDisplay
            if (!emulator.isAtBottom) {
                emulator.scrollToBottom()
                invalidateView(true)
            }

            it.sendSpecialKey(key)
        }
    }

    private fun sendKeyWithState(key: TerminalKey, down: Boolean) {
        statusListener?.onKeyWithState(this, key, down)
    }

    private fun notifyCellTouched(mode: Int, column: Int, row: Int) {
        statusListener?.onCellTouched(this, mode, column, row)
    }

    private fun notifyUrlsTouched(urls: ArrayList<String>, event: MotionEvent) {
        statusListener?.onUrlsTouched(this, urls, event)
    }

    private fun writeKeys(chars: CharArray) {
        Timber.d("--- terminalView writeKey: %d chars", chars.size)
        for (v in chars) {
            // Every character in the batch is sent with the same Ctrl and Alt state, so the whole
            // string of an ACTION_MULTIPLE event gets the modifier.
            terminalSession?.sendCharWithModifiers(v, ctrlPressed, altPressed)
        }

        // One-shot modifiers are released only after the characters are written. For example, an
        // unlocked Ctrl followed by typing "c" sends Ctrl+c, then clears Ctrl and tells the
        // listener.
        if (!altLocked && altPressed) {
            altPressed = false
            sendKeyWithState(TerminalKey.Key_Alt, altPressed)
        }
        if (!ctrlLocked && ctrlPressed) {
            ctrlPressed = false
            sendKeyWithState(TerminalKey.Key_Ctrl, ctrlPressed)
        }
    }

    private fun initView(context: Context) {
        // Runs from every constructor, before any session or listener is assigned, so the swipe
        // detector starts with a null listener.
        resetModifiers()
        requestFocus()

        if (terminalSettings == null) {
            // Default settings are created so the grid getters and the swipe detector have a cell
            // size from the start.
            terminalSettings = TerminalSettings()
        }
        val listener = statusListener
        val density = resources.displayMetrics.density
        val charHeight = terminalSettings?.charHeight ?: 0
        // The swipe detector gets the char height scaled by the display density.
        val scaledCharHeight = charHeight * resources.displayMetrics.density
        swipeDetector = SwipeDetector(
            this,
            context,
            listener,
            density,
            scaledCharHeight
        )
        initGestureDetector()
        // The swipe detector, installed as the touch listener, sees each touch before
        // onTouchEvent; onTouchEvent only runs when the detector does not consume the event.
        setOnTouchListener(swipeDetector)
        isFocusable = true
        copyMode = false
        setOnKeyListener(this)
    }

    private fun resetModifiers() {
        ctrlPressed = false
        ctrlLocked = false
        altPressed = false
        altLocked = false
    }

    private fun initGestureDetector() {
        val listener = GestureDispatcher().apply {
            setListener(this@TerminalView)
        }
        gestureDetector = GestureDetector(context, listener)
    }

    private fun initSelectionManager() {
        val listener = object : CopyModeListener {
            override fun onScrollRequested(line: Int, up: Boolean) {
                // Scroll requests from the selection manager pass userInitiated as false, so
                // scrollDisplay does not send the scroll back to the manager.
                scrollDisplay(line, up, false)
            }

            override fun onCancel() {
                // Cancelling from the selection side clears copy mode here too, so touch routing
                // and drawing go back to normal.
                setCopyMode(false)
                invalidateView(true)
                statusListener?.onCopyModeCancelled()
            }

            override fun onModeChanged(cursorMode: Boolean) {
                // do nothing
            }
        }
        terminalSelectionManager = TerminalSelectionManager(
            context,
            terminalSession?.terminalDisplay?.buffer,
            statusListener
        ).also {
            it.setListener(listener)
        }
    }

    private fun handleSpecialKey(event: KeyEvent): Boolean {
        val isApplicationModeEnabled = terminalSession?.terminalDisplay?.isApplicationCursorKeys == true
        when (event.keyCode) {
            KeyEvent.KEYCODE_ALT_LEFT -> {
                if (event.metaState and KeyEvent.META_ALT_LEFT_ON.inv() > 0) {
                    altPressed = true
                }
            }
            // Enter first prepares the display for input, then sends CR, and also sends LF when
            // the display is in auto line feed mode.
            KeyEvent.KEYCODE_ENTER -> {
                terminalSession?.terminalDisplay?.prepareForInput()
                val autoLineFeedMode = terminalSession?.terminalDisplay?.isAutoLineFeedMode ?: false
                terminalSession?.sendChar('\r')
                if (autoLineFeedMode) {
                    terminalSession?.sendChar('\n')
                }
            }

            KeyEvent.KEYCODE_DEL ->
                if (terminalSettings?.isCtrlHBackspace == true) {
                    terminalSession?.sendCharWithModifiers('H', true, false)
                } else {
                    terminalSession?.sendSpecialKey(TerminalKey.Key_BackSpace)
                }

            KeyEvent.KEYCODE_PAGE_UP ->
                terminalSession?.sendSpecialKey(TerminalKey.Key_Page_Up)
            KeyEvent.KEYCODE_PAGE_DOWN ->
                terminalSession?.sendSpecialKey(TerminalKey.Key_Page_Down)

            KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_CTRL_RIGHT ->
                ctrlPressed = true

            KeyEvent.KEYCODE_MOVE_HOME ->
                terminalSession?.sendSpecialKey(if (isApplicationModeEnabled) TerminalKey.Key_Home_APP else TerminalKey.Key_Home)
            KeyEvent.KEYCODE_MOVE_END ->
                terminalSession?.sendSpecialKey(if (isApplicationModeEnabled) TerminalKey.Key_End_APP else TerminalKey.Key_End)

            KeyEvent.KEYCODE_DPAD_UP ->
                terminalSession?.sendSpecialKey(if (isApplicationModeEnabled) TerminalKey.Key_UpArrow_APP else TerminalKey.Key_UpArrow)
            KeyEvent.KEYCODE_DPAD_DOWN ->
                terminalSession?.sendSpecialKey(if (isApplicationModeEnabled) TerminalKey.Key_DownArrow_APP else TerminalKey.Key_DownArrow)
            KeyEvent.KEYCODE_DPAD_LEFT ->
                if (isApplicationModeEnabled) {
                    terminalSession?.sendSpecialKey(TerminalKey.Key_LeftArrow_APP)
                } else if (!isControlModifier(event)) {
                    terminalSession?.sendSpecialKey(TerminalKey.Key_LeftArrow)
                } else {
                    return false
                }
            KeyEvent.KEYCODE_DPAD_RIGHT ->
                if (isApplicationModeEnabled) {
                    terminalSession?.sendSpecialKey(TerminalKey.Key_RightArrow_APP)
                } else if (!isControlModifier(event)) {
                    terminalSession?.sendSpecialKey(TerminalKey.Key_RightArrow)
                } else {
                    return false
                }

            KeyEvent.KEYCODE_ESCAPE ->
                terminalSession?.sendSpecialKey(TerminalKey.Key_Esc)

            KeyEvent.KEYCODE_FORWARD_DEL ->
                terminalSession?.sendSpecialKey(TerminalKey.Key_Delete)

            KeyEvent.KEYCODE_F1 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F1)
            KeyEvent.KEYCODE_F2 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F2)
            KeyEvent.KEYCODE_F3 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F3)
            KeyEvent.KEYCODE_F4 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F4)
            // F5 to F10 use VT100 sequences for VT100 sessions and xterm sequences otherwise,
            // while F11 and F12 always use xterm sequences.
            KeyEvent.KEYCODE_F5 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F5_VT100 else TerminalKey.Key_F5_XTERM)
            KeyEvent.KEYCODE_F6 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F6_VT100 else TerminalKey.Key_F6_XTERM)
            KeyEvent.KEYCODE_F7 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F7_VT100 else TerminalKey.Key_F7_XTERM)
            KeyEvent.KEYCODE_F8 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F8_VT100 else TerminalKey.Key_F8_XTERM)
            KeyEvent.KEYCODE_F9 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F9_VT100 else TerminalKey.Key_F9_XTERM)
            KeyEvent.KEYCODE_F10 -> terminalSession?.sendSpecialKey(if (terminalSession?.getTerminalSessionType() === TerminalSessionType.VT100) TerminalKey.Key_F10_VT100 else TerminalKey.Key_F10_XTERM)
            KeyEvent.KEYCODE_F11 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F11_XTERM)
            KeyEvent.KEYCODE_F12 -> terminalSession?.sendSpecialKey(TerminalKey.Key_F12_XTERM)
            else -> return false
        }
        return true
    }

    private fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down and multiple-character events are handled; key-up events return false.
        if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_MULTIPLE) {
            if (!hasSession()) {
                return false
            }
            val emulator = terminalSession?.terminalDisplay
            // Any typed key brings a scrolled-back display to the live bottom first.
            if (emulator != null && !emulator.isAtBottom) {
                emulator.scrollToBottom()
                invalidateView(true)
            }

            // Ctrl and Alt held on a hardware keyboard are latched into the same one-shot state as
            // the on-screen modifiers, so writeKeys clears them after the characters are sent.
            if (event.isCtrlPressed) {
                ctrlPressed = true
            }

            if (event.metaState and KeyEvent.META_ALT_LEFT_ON > 0) {
                altPressed = true
            }
            if (handleSpecialKey(event)) {
                return true
            }
            // System keys that are not special terminal keys are left for the platform to handle.
            if (event.isSystem) {
                return false
            }
            return handleKeyInput(keyCode, event)
        }
        return false
    }

    /**
     * Reporting a text editor lets the soft keyboard attach to this view through
     * onCreateInputConnection.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    companion object
}
