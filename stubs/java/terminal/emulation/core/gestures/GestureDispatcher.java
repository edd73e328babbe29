package terminal.emulation.core.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Stand-in for the terminal library's gesture dispatcher: taps and long presses to the callback.
 */
public final class GestureDispatcher extends GestureDetector.SimpleOnGestureListener {
    private TerminalGestureCallback listener;

    public void setListener(TerminalGestureCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        listener.onSingleTap(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        listener.onLongPress(e);
    }
}
