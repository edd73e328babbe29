package terminal.emulation.core.gestures;

import android.view.MotionEvent;

/**
 * Stand-in for the terminal library's gesture callback.
 */
public interface TerminalGestureCallback {
    void onSingleTap(MotionEvent e);

    void onLongPress(MotionEvent e);

    void onPinch(float scaleFactor);

    void onTab(MotionEvent e);

    void onRefresh();

    // A swipe that ended on a cell: its column and row.
    void onScroll(int column, int row);
}
