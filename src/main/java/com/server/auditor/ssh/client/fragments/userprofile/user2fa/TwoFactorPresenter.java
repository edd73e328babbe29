/*
 * Builds the code dialog in code rather than from a layout: an optional QR text line, a number
 * field, an error line and a progress bar, in that order. The OK button is rewired once the dialog
 * shows, so a click passes the trimmed code to the listener without closing the dialog. Only
 * Cancel, a back-press cancel or dismiss() close it. setAuthyTokenListener opens the dialog for a
 * new code and showQrCode adds the set-up text. setLoading and showAuthyError report the
 * listener's outcome.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

/**
 * The two-factor code dialog: asks for the code (under the set-up QR code's text, when there is
 * one), hands it to the listener and stays open with a progress or an error until dismissed.
 */
public class TwoFactorPresenter {

    public interface AuthyTokenListener {
        void onAuthyToken(String authyToken);
    }

    private final AlertDialog dialog;
    private final TextView qrCodeView;
    private final EditText codeView;
    private final TextView errorView;
    private final ProgressBar progressView;
    /**
     * Replaced by each setAuthyTokenListener call; while it is null, OK clicks do nothing.
     */
    private AuthyTokenListener listener;

    public TwoFactorPresenter(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        qrCodeView = new TextView(context);
        qrCodeView.setVisibility(View.GONE);
        codeView = new EditText(context);
        codeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        errorView = new TextView(context);
        errorView.setVisibility(View.GONE);
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        layout.addView(qrCodeView);
        layout.addView(codeView);
        layout.addView(errorView);
        layout.addView(progressView);
        // With a null positive listener the default handler would still dismiss on click, so the
        // real handler is attached in the show listener below.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.two_factor_code_title)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> d.cancel())
                .create();
        // getButton returns null until the dialog is shown, which is why this runs on show.
        // Replacing the button's own click listener keeps the dialog open after OK.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // A previous error hides on each new attempt.
            errorView.setVisibility(View.GONE);
            if (listener != null) {
                listener.onAuthyToken(codeView.getText().toString().trim());
            }
        }));
    }

    // Asks for a code: each one entered goes to the listener.
    public void setAuthyTokenListener(AuthyTokenListener listener) {
        this.listener = listener;
        // Clears the last code so that each request starts empty.
        codeView.setText("");
        show();
    }

    public void showQrCode(String qrCode) {
        qrCodeView.setText(qrCode);
        qrCodeView.setVisibility(View.VISIBLE);
        // The QR text is never hidden again within this presenter, so it stays for later shows.
        show();
    }

    public void showAuthyError(String error) {
        // An error ends any progress and re-enables OK.
        setLoading(false);
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Before the first show the button is null, so only the progress bar changes.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!loading);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Guards against showing twice when setAuthyTokenListener and showQrCode are both called.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
