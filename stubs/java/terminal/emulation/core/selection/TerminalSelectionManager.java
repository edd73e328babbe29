package terminal.emulation.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.terminal.core.decoder.ScreenLine;
import app.terminal.session.TerminalSession;

import com.valmenex.terminal.view.TerminalStatusListener;

import terminal.emulation.core.settings.TerminalSettings;

/**
 * Stand-in for the terminal library's text selection, with the members the view calls. It
 * selects nothing: copy mode shows the screen as it is.
 */
public final class TerminalSelectionManager {
    private TerminalSettings settings;
    private TerminalSession session;

    public TerminalSelectionManager(Context context, ScreenLine[] buffer, TerminalStatusListener listener) {
    }

    public TerminalSettings getSettings() {
        return settings;
    }

    public void setSettings(TerminalSettings settings) {
        this.settings = settings;
    }

    public TerminalSession getSession() {
        return session;
    }

    public void setSession(TerminalSession session) {
        this.session = session;
    }

    public void setListener(CopyModeListener listener) {
    }

    public void setStatusListener(TerminalStatusListener listener) {
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public boolean isSelecting() {
        return false;
    }

    public void draw(Canvas canvas) {
    }

    public void clearSelection() {
    }

    public void scrollTo(int line, boolean up) {
    }
}
