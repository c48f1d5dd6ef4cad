/*
 * Shows a prompt that cannot be cancelled. When its Update button is pressed, it uploads the first
 * firmware file bundled in the app's assets to the device over FTP and reports the result.
 * newInstance keeps the target version in the fragment arguments, and onCreateDialog captures the
 * context and activity and builds the prompt. The button opens a progress dialog and starts a
 * worker thread that connects, calls uploadFirmware, disconnects and closes the progress dialog.
 * uploadFirmware streams the asset through a progress wrapper, uploads it under a temporary name
 * and renames it. The version is saved through Prefs only after that rename succeeds.
 */
package com.quatezo.powerupfpv.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.ftp.FTPClientFunctions;
import com.quatezo.powerupfpv.utils.ProgressInputStream;
import com.google.vr.cardboard.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpdateDialog extends DialogFragment {

    private static final String TAG = "FirmwareUpdateDialog";
    public static final String FIRMWARE_VERSION = "firmware version";
    public static final String FW_PROGRESS_DIALOG = "fw progress dialog";
    public static final String FW_NAME = "/powerup_update.plf";
    public static final String TEMP_FW_NAME = "/powerup_update.plf.tmp";
    private FTPClientFunctions ftpClient;
    private Context context;
    private FragmentActivity activity;


    /**
     * The version goes into the arguments bundle so it survives fragment recreation. It is read
     * back in uploadFirmware only after a successful rename.
     */
    public static FirmwareUpdateDialog newInstance(String fwVersion) {
        Bundle args = new Bundle();
        args.putString(FIRMWARE_VERSION, fwVersion);
        FirmwareUpdateDialog fragment = new FirmwareUpdateDialog();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "show: could not show the dialog" + e);
        }
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // These fields are captured here because the worker thread keeps using them after this
        // dialog is dismissed at the end of the click handler.
        ftpClient = new FTPClientFunctions();
        context = getContext();
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the title and the update button
        builder.setTitle("Firmware update required")
                .setPositiveButton("Update", (dialog, which) -> {
                    FirmwareProgressDialog firmwareProgressDialog = new FirmwareProgressDialog();
                    firmwareProgressDialog.show(activity.getSupportFragmentManager(), FW_PROGRESS_DIALOG);
                    // Connecting and uploading run off the UI thread, and every UI change made
                    // from this thread is posted back to it.
                    new Thread(() -> {
                        boolean status = ftpClient.ftpConnect(Config.Firmware.ftpHost(), "", "", Config.Firmware.ftpPort());
                        if (!status) {
                            activity.runOnUiThread(() -> Toast.makeText(context, "Couldn't connect to the device", Toast.LENGTH_LONG).show());
                        } else {
                            uploadFirmware(context, firmwareProgressDialog);
                            ftpClient.ftpDisconnect();
                        }
                        // Runs on every path, connected or not, so the progress dialog never stays
                        // open; also after the activity has saved its state, when the app is in
                        // the background.
                        ThreadUtils.runOnUiThread(firmwareProgressDialog::dismissAllowingStateLoss);
                    }).start();
                    // Closes the prompt right after the worker starts. The worker goes on using
                    // the fields captured above, not this dialog's own context.
                    dismiss();
                });
        // Create the AlertDialog object and return it
        AlertDialog alertDialog = builder.create();
        // Together with the next line, this blocks both the back key and outside taps, so the
        // Update button is the only way to close the prompt.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // The message view is looked up only once the dialog is shown, which is when its layout
        // exists.
        alertDialog.setOnShowListener(dialog -> {
            TextView msgTxt = getDialog().findViewById(android.R.id.message);
            setDialogMessageAtr(msgTxt);
        });
        return alertDialog;
    }

    /**
     * Runs on the worker thread. If the firmware assets folder is empty, nothing is uploaded and
     * no message appears. Only the first listed entry is used. An IOException thrown inside the
     * try block produces the "Upload Failed" toast.
     */
    private void uploadFirmware(Context context, FirmwareProgressDialog firmwareProgressDialog) {
        try {
            String[] firmwares = context.getAssets().list(Prefs.FIRMWARE_FOLDER);
            if (firmwares.length > 0) {
                String firmware = firmwares[0];
                String fwPath = Prefs.FIRMWARE_FOLDER + "/" + firmware;
                InputStream inputStream = context.getAssets().open(fwPath);
                // The total passed to ProgressInputStream is whatever available() reports before
                // any read. Each progress callback is posted to the UI thread before it touches
                // the dialog.
                InputStream firmwareInputStream = new ProgressInputStream(inputStream, inputStream.available(), (mbProgress, percentProgress) -> activity.runOnUiThread(() -> {
                    firmwareProgressDialog.setMbProgress(mbProgress);
                    firmwareProgressDialog.setProgress(percentProgress);
                }));
                // Uploads under a temporary name in the root folder, so a file with the final name
                // appears only through the rename below.
                boolean uploadResult = ftpClient.ftpUpload(firmwareInputStream, TEMP_FW_NAME, "/", context);
                String toastMessage;
                boolean ftpRenameStatus = false;
                if (uploadResult) {
                    toastMessage = "Close the App and wait for the airplane to reboot!\nDo not remove the battery!";
                    // The rename is attempted only after a successful upload. Its result alone
                    // decides which message is shown and whether the version is saved.
                    ftpRenameStatus = ftpClient.ftpRename(TEMP_FW_NAME, FW_NAME);
                } else {
                    toastMessage = "Upload Failed";
                }
                // A failed upload or rename saves no version and shows "Upload Failed".
                if (ftpRenameStatus) {
                    activity.runOnUiThread(() -> {
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setMessage(toastMessage)
                                .create();
                        alertDialog.setOnShowListener(dialog -> {
                            TextView msgTxt = alertDialog.findViewById(android.R.id.message);
                            setDialogMessageAtr(msgTxt);
                        });
                        alertDialog.show();
                    });
                    // Upload and rename succeeded, so the new firmware version is treated as installed and saved.
                    Prefs.saveFirmwareVersion(context, getArguments().getString(FIRMWARE_VERSION));
                } else {
                    activity.runOnUiThread(() -> Toast.makeText(context, "Upload Failed", Toast.LENGTH_LONG).show());
                }
            }
        } catch (IOException e) {
            activity.runOnUiThread(() -> Toast.makeText(context, "Upload Failed", Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Sets the message to size 20, centred and bold. Both the prompt and the success dialog use
     * it.
     */
    private void setDialogMessageAtr(TextView msgTxt) {
        msgTxt.setTextSize(20);
        msgTxt.setGravity(Gravity.CENTER);
        msgTxt.setTypeface(null, Typeface.BOLD);
    }
}
