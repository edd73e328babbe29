package terminal.emulation.core.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valmenex.terminal.view.TerminalStatusListener;

/**
 * Stand-in for the terminal library's swipe detector, with the members the view calls. It
 * detects no swipes: every touch goes on to the view's own gesture detector.
 */
public final class SwipeDetector implements View.OnTouchListener {
    private boolean longPressGranted = true;

    public SwipeDetector(View view, Context context, TerminalStatusListener listener, float density, float charHeight) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public boolean isLongPressGranted() {
        return longPressGranted;
    }

    public void setLongPressGranted(boolean longPressGranted) {
        this.longPressGranted = longPressGranted;
    }

    public void setStatusListener(TerminalStatusListener listener) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    public void setSwipeEnabled(boolean enabled) {
    }

    public void setTimerTick(int value) {
    }
}
