/*
 * The dialog sits in the content frame rather than in a window of its own. Subclasses are to pass
 * their root view through setupDialogView before returning it.
 */
package com.server.auditor.ssh.client.ui.dialogs;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A dialog-like screen shown in the main screen's content frame.
 */
public abstract class BaseDialogFragment extends Fragment {

    // The dialog's view takes the clicks, so that none reach the screen under it.
    protected View setupDialogView(View dialogView) {
        dialogView.setClickable(true);
        return dialogView;
    }
}
