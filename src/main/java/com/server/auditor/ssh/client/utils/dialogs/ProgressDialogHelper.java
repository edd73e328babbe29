/*
 * Wraps a ProgressDialog that the user can neither cancel nor close by tapping outside it. The
 * dialog is built lazily on the first show and then reused. The title and message are fixed in the
 * constructor, and the context of the first show call is kept. dismiss and isShowing are safe to
 * call before any dialog exists.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

public class ProgressDialogHelper {

    private ProgressDialog progressDialog;
    private String message;
    private String title = "";
    /**
     * -1 means "not set"; any other value overrides the window's dim level each time the dialog is
     * shown.
     */
    private float dimAmount = -1;

    public ProgressDialogHelper(String message) {
        this.message = message;
    }

    public ProgressDialogHelper(String title, String message) {
        this.title = title;
        this.message = message;
    }

    private void createProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
    }

    public void show(Context context) {
        if (null == context) {
            return;
        }

        // Later calls with a different context still reuse the dialog built from the first one.
        if (progressDialog == null) {
            createProgressDialog(context);
        }

        progressDialog.show();

        // Applied after show on every call, so a setDimAmount made while the dialog is visible
        // takes effect only on the next show.
        if (dimAmount != -1) {
            final WindowManager.LayoutParams parms = progressDialog.getWindow().getAttributes();
            parms.dimAmount = dimAmount;
            progressDialog.getWindow().setAttributes(parms);
        }
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

}
