/*
 * Shows a fixed pre-flight checklist as a plain alert dialog with a title and one message. The
 * dialog is built fresh each time the dialog fragment asks for it. newInstance gives the fragment
 * an empty arguments bundle, and nothing is read back from it.
 */
package com.quatezo.powerupfpv.intro;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class MustDoCheckListDialog extends DialogFragment {
    public static final String MUST_DO_CHECKLIST_TITLE = "Must Do Checklist";
    /**
     * Each step is followed by a doubled newline, so the message shows a blank line between items.
     */
    public static final String CHECKLIST =
            "Push the paper airplane firmly into the front clips\n" +
            "\n" +
            "Push the rear clips tightly into the paper airplane\n" +
            "\n" +
            "Locate the cross bar under the motor spars and push forward into place\n" +
            "\n" +
            "Raise the elevators slightly\n" +
            "\n" +
            "Insert the micro SD card for video recording\n" +
            "\n" +
            "Close all WiFi networks on near smartphones\n" +
            "\n" +
            "Place the airplane down for calibration when connecting\n" +
            "\n" +
            "Choose a free WiFi channel\n" +
            "\n" +
            "Launch the airplane into the wind with 100% thrust";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(MUST_DO_CHECKLIST_TITLE)
                .setMessage(CHECKLIST);
        // Only creates the dialog; the DialogFragment shows it and dismisses it.
        return builder.create();
    }

    public static MustDoCheckListDialog newInstance() {

        Bundle args = new Bundle();

        MustDoCheckListDialog fragment = new MustDoCheckListDialog();
        // The bundle is empty but still set, so getArguments() returns a bundle rather than null.
        fragment.setArguments(args);
        return fragment;
    }

}
