package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppStorage;
import com.server.auditor.ssh.client.utils.EventBus;

/**
 * Maps hardware keyboard shortcuts to actions and reports each through an EventBus toast or help
 * event.
 */
public class HotkeyHandler {

    public interface HotkeyHost {
        void handleSlashHotkey();

        String getTerminalTitle();

        String getTabTitle(int i2);

        View findView(int i2);

        String getHotkeyString(int i2);

        boolean toggleSidePanel();

        void openQuickConnect();
    }

    public static class HotkeyHelpEvent {
    }

    // Handles hotkeys on key release; digit keys 1-9 switch to the matching tab.
    boolean handleKeyEvent(HotkeyHost hotkeyHost, KeyEvent keyEvent) {
        String message;
        // 1 is KeyEvent.ACTION_UP. Only releases are handled, so a held key acts once and
        // key-downs go unconsumed.
        if (keyEvent.getAction() != 1) {
            return false;
        }
        int keyCode = keyEvent.getKeyCode();
        // Key codes are KeyEvent constants: 7 is the 0 key, 41 is M, 76 is slash, 34 is F, 42 is
        // N, 47 is S, 48 is T, and 8 to 16 are the digits 1 to 9.
        if (keyCode == 7) {
            // The 0 key targets the terminal only while one is open. Otherwise the key is not
            // consumed.
            if (!AppStorage.getInstance().hasOpenTerminals()) {
                return false;
            }
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTerminalTitle();
        } else if (keyCode == 41) {
            // The toast is posted only when toggleSidePanel reports false.
            if (!hotkeyHost.toggleSidePanel()) {
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_open_side_panel)));
            }
            return true;
        } else if (keyCode == 76) {
            hotkeyHost.handleSlashHotkey();
            return true;
        } else if (keyCode == 34) {
            View d2 = hotkeyHost.findView(R.id.search);
            // 0 is View.VISIBLE. Search and save are clicked only when visible, yet the key is
            // consumed either way.
            if (d2 != null && d2.getVisibility() == 0) {
                d2.performClick();
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_find)));
            }
            return true;
        } else if (keyCode == 12) {
            // Example: digit 5 (code 12) maps to tab index 4, since each digit n maps to index n -
            // 1.
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(4);
        } else if (keyCode == 13) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(5);
        } else if (keyCode == 14) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(6);
        } else if (keyCode == 15) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(7);
        } else if (keyCode == 16) {
            message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(8);
        } else if (keyCode == 47) {
            View d3 = hotkeyHost.findView(R.id.save);
            if (d3 != null && d3.getVisibility() == 0) {
                d3.performClick();
                EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_save)));
            }
            return true;
        } else if (keyCode == 48) {
            hotkeyHost.openQuickConnect();
            EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(hotkeyHost.getHotkeyString(R.string.hotkey_toast_quickconnect)));
            return true;
        } else if (keyCode != 42) {
            switch (keyCode) {
                case 8:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(0);
                    break;
                case 9:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(1);
                    break;
                case 10:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(2);
                    break;
                case 11:
                    message = hotkeyHost.getHotkeyString(R.string.hotkey_switch_to_the) + " " + hotkeyHost.getTabTitle(3);
                    break;
                // Any other key is left unconsumed for other handlers.
                default:
                    return false;
            }
        } else {
            EventBus.getInstance().post(new HotkeyHelpEvent());
            return true;
        }
        // The digit and 0 cases only build the toast text, and posting it here is all they do.
        EventBus.getInstance().post(new SshNavigationDrawerActivity.ToastEvent(message));
        return true;
    }
}
