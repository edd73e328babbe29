/*
 * Builds a dialog that writes an SSH key's public and private halves to two files on external
 * storage. The constructor inflates the layout, fills the name field with the key's label and the
 * directory field with a default folder, and wires the positive button to exportKeys. exportKeys
 * runs with whatever the two fields hold at click time. It creates the directory, writes both
 * files, asks the media scanner to index each one, and reports the result with a toast.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportKeyDialog {
    private final AlertDialog dialog;
    private final Context context;

    public ExportKeyDialog(Context context, SshKeyDBModel mSshKeyDBModel) {
        // Must be assigned before createDialog runs, because inflation, the theme lookup and the
        // builder all read this field.
        this.context = context;
        dialog = createDialog(mSshKeyDBModel);
    }

    private AlertDialog createDialog(final SshKeyDBModel mSshKeyDBModel) {
        View dialogView = View.inflate(context, R.layout.export_key_dialog, null);

        final EditText keyNameET = (EditText) dialogView.findViewById(R.id.key_name);
        final EditText keyDirectoryET = (EditText) dialogView.findViewById(R.id.key_directory);
        // Default export folder under the external storage root; for a root of /storage/emulated/0
        // the field shows /storage/emulated/0/Termius/SshKeys.
        final String defKeyDir = Environment.getExternalStorageDirectory() +
                File.separator + "Termius" + File.separator + "SshKeys";

        keyNameET.setText(mSshKeyDBModel.getLabel());
        keyDirectoryET.setText(defKeyDir);

        final int colorAccent = ThemeUtils.getColorFromAttr(context,
                R.attr.mainActiveColor);

        // The lambda reads the EditText contents when the button is clicked, so the user's edits
        // are used. The boolean from exportKeys is dropped, and the dialog closes either way.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_export_key)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_positive_export_key,
                        (dialog1, which) ->
                                exportKeys(keyDirectoryET.getText().toString(),
                                        keyNameET.getText().toString(), mSshKeyDBModel)
                )
                .setNegativeButton(R.string.dialog_negative_export_key, null)
                .create();
        // Button colours are set in the show listener because an AlertDialog's buttons only exist
        // once the dialog has been shown.
        dialog.setOnShowListener(dialog2 -> {
            ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorAccent);
            ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorAccent);
        });
        return dialog;
    }

    /**
     * Only the exact MEDIA_MOUNTED state counts, so a read-only mount returns false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void show() {
        // Skips a second show while the dialog is already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean exportKeys(String path, String fileName, SshKeyDBModel mSshKeyDBModel) {
        // Returns false without any toast when storage is unavailable or an argument is null.
        if (!isExternalStorageMounted() ||
                fileName == null ||
                path == null) {
            return false;
        }
        File dir = new File(path);
        // The result of mkdirs is not checked; if the folder can't be made, the file creation
        // below throws and the failure toast is shown.
        dir.mkdirs();

        // For a file name of "mykey" this gives "mykey.pub" and "mykey" side by side in the chosen
        // directory.
        File publicKeyFile = new File(path, fileName + ".pub");
        File privateKeyFile = new File(path, fileName);

        try {
            // createNewFile returns false for an existing file, and the stream opened below then
            // truncates it, so earlier exports with the same name are overwritten.
            publicKeyFile.createNewFile();
            privateKeyFile.createNewFile();
            {
                FileOutputStream pubFos = new FileOutputStream(publicKeyFile);
                pubFos.write(mSshKeyDBModel.getPublicKey().getBytes());
                pubFos.close();

                // Indexes the new file so other apps and USB file browsing can see it without a
                // rescan.
                MediaScannerConnection.scanFile(TermiusApplication.getTermiusAppContext(), new String[]{
                                publicKeyFile.getAbsolutePath()},
                        null, null);
            }

            {
                FileOutputStream fos = new FileOutputStream(privateKeyFile);
                fos.write(mSshKeyDBModel.getPrivateKey().getBytes());
                fos.close();

                MediaScannerConnection.scanFile(TermiusApplication.getTermiusAppContext(), new String[]{
                                privateKeyFile.getAbsolutePath()},
                        null, null);
            }
            // Reached only after both files were written and closed.
            Toast.makeText(context, R.string.toast_export_sucsses, Toast.LENGTH_SHORT).show();
            return true;
        } catch (IOException e) {
            Toast.makeText(context, R.string.toast_export_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return false;
        }
    }
}
