/*
 * Shows an alert asking the user to join the PowerUp network, with one button that opens the
 * system Wi-Fi picker and one that cancels. Callers build it through newInstance, which puts the
 * network list into the fragment arguments that onCreateDialog reads back. Message and button
 * styling is applied in the show callback, and show adds the fragment with a commit that tolerates
 * state loss.
 */
package com.quatezo.powerupfpv.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

public class WifiSelectionDialog extends DialogFragment {

    public static final String NETWORK_OPTIONS = "network options";
    private static final String TAG = "WifiSelectionDialog";
    /**
     * Color int given to setTextColor for both dialog buttons in onShow.
     */
    public static final int DARK_BLUE = -16764058;


    public WifiSelectionDialog() {

    }

    public static WifiSelectionDialog newInstance(ArrayList<String> networkOptions) {

        Bundle args = new Bundle();
        final WifiSelectionDialog fragment = new WifiSelectionDialog();
        // Kept in the arguments bundle rather than a field, so the list is still there when the
        // framework recreates the fragment and calls onCreateDialog again.
        args.putStringArrayList(NETWORK_OPTIONS, networkOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null list leaves the builder empty, which gives a dialog with no message and no
        // buttons.
        final ArrayList<String> wifiList = getArguments().getStringArrayList(NETWORK_OPTIONS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (wifiList != null) {
            final CharSequence[] sequences = wifiList.toArray(new CharSequence[wifiList.size()]);
            builder.setMessage("Please connect to the PowerUp network")
                    .setPositiveButton("Open WIFI Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system Wi-Fi picker, then closes this dialog so it is gone
                            // when the user comes back.
                            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                            dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
        }

        final AlertDialog alertDialog = builder.create();
        // The message view and buttons exist only once the dialog is shown, so the centering, text
        // size and button colors are applied here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TextView messageText = alertDialog.findViewById(android.R.id.message);
                if (messageText != null) {
                    messageText.setGravity(Gravity.CENTER);
                    messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                }

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(DARK_BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(DARK_BLUE);
            }
        });
        return alertDialog;

    }

    @Override
    public void show(FragmentManager manager, String tag) {
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state, where a plain commit would throw; any IllegalStateException that still occurs
            // is logged instead of crashing.
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.d(TAG, "show: could not show the dialog" + e);
            }
    }
}
