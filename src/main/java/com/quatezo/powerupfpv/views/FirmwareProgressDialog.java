/*
 * Shows a dialog that cannot be cancelled, built from a layout resource, with a progress bar, a
 * percent label and a size label. The views are looked up in onStart, so setProgress and
 * setMbProgress work only after the dialog has started; before that their fields are null.
 */
package com.quatezo.powerupfpv.views;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;

import java.util.Locale;

public class FirmwareProgressDialog extends DialogFragment
{
    private ProgressBar progressBar;
    private TextView mbProgressTextView;
    private TextView percentTextView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog d = new AlertDialog.Builder(getContext())
                .setView(R.layout.firmware_progress_dialog_layout)
                .create();

        // Set on the fragment, so neither the back button nor a touch outside dismisses the
        // dialog.
        setCancelable(false);
        return d;
    }

    /**
     * The dialog is shown, with its views, in super.onStart: before any progress that the upload
     * thread posts to the UI thread after showing this dialog.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog d = getDialog();
        progressBar = d.findViewById(R.id.progress_bar);
        mbProgressTextView = d.findViewById(R.id.mb_progress);
        percentTextView = d.findViewById(R.id.percent_progress);
    }

    public void setProgress(int p)
    {
        // The doubled percent sign prints a literal %, so p = 42 shows "42%".
        String percentString = String.format(Locale.getDefault(), "%d%%", p);
        percentTextView.setText(percentString);
        progressBar.setProgress(p);
    }

    public void setMbProgress(String progress)
    {
        mbProgressTextView.setText(progress);
    }
}
