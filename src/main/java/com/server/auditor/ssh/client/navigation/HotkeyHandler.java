/*
 * Maps keyboard shortcuts to app actions and feedback toasts, working against a HotkeyHost that
 * supplies titles, views, the side-panel toggle and quick connect. handleKeyEvent returns true
 * when it consumes a key. Digit, search, save and quick-connect results are reported by posting a
 * ToastEvent on the shared EventBus. N instead posts a HotkeyHelpEvent for whichever listener
 * shows help.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.utils.EventBus;

public class HotkeyHandler {

    /**
     * Callbacks the handler needs from its screen. getHotkeyString is given R.string ids, and
     * getTabTitle takes a zero-based tab index.
     */
    public interface HotkeyHost {
        void handleSlashHotkey();

        String getTerminalTitle();

        String getTabTitle(int index);

        View findView(int id);

        String getHotkeyString(int resId);

        boolean toggleSidePanel();

        void openQuickConnect();
    }

    /**
     * Marker event with no data, posted on the EventBus when N is released.
     */
    public static class HotkeyHelpEvent {
    }

    // Handles hotkeys on key release; digit keys 1-9 switch to the matching tab.
    boolean handleKeyEvent(HotkeyHost hotkeyHost, KeyEvent keyEvent) {
        String message;
        // Only releases are handled, so a held key acts once and key-downs go unconsumed.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        int keyCode = keyEvent.getKeyCode();
        // Key 0 names the terminal rather than a tab. While no terminals are open it returns
        // false, so the key can reach other handlers.
        if (keyCode == KeyEvent.KEYCODE_0) {
            if (!AppStorage.getInstance().hasOpenTerminals()) {
                return false;
            }
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTerminalTitle();
        } else if (keyCode == KeyEvent.KEYCODE_M) {
            // When toggleSidePanel returns false, a toast with the open-side-panel text is posted
            // instead; the key is consumed in both cases.
            if (!hotkeyHost.toggleSidePanel()) {
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_open_side_panel)));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SLASH) {
            // The host decides what slash does, and the key is consumed regardless.
            hotkeyHost.handleSlashHotkey();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F) {
            View searchView = hotkeyHost.findView(R.id.search);
            // Search and save are clicked only when visible, yet the key is consumed either way.
            if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
                searchView.performClick();
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_find)));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            // Each digit n maps to tab index n - 1.
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(4);
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(5);
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(6);
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(7);
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(8);
        } else if (keyCode == KeyEvent.KEYCODE_S) {
            View saveView = hotkeyHost.findView(R.id.save);
            if (saveView != null && saveView.getVisibility() == View.VISIBLE) {
                saveView.performClick();
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_save)));
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_T) {
            // Quick connect opens without any check, unlike search and save, which first test the
            // target view's visibility.
            hotkeyHost.openQuickConnect();
            EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_quickconnect)));
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_N) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_1:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(0);
                    break;
                case KeyEvent.KEYCODE_2:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(1);
                    break;
                case KeyEvent.KEYCODE_3:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(2);
                    break;
                case KeyEvent.KEYCODE_4:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(3);
                    break;
                // Unmapped keys return false so the event continues to other handlers.
                default:
                    return false;
            }
        } else {
            EventBus.getInstance().post(new HotkeyHelpEvent());
            return true;
        }
        // Only the digit branches set message and fall through to here. Each builds the switch-to
        // prefix, a space and a title; for key 3 that is the prefix followed by getTabTitle(2).
        EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(message));
        return true;
    }
}
