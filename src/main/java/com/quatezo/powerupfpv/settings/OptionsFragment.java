/*
 * Runs the settings options screen. It shows the app and drone firmware versions, offers a
 * firmware upload when the firmware bundled in assets is newer than the version stored in Prefs,
 * and switches between settings screens through the event bus. onCreateView binds the views,
 * compares the versions to set the update button, and saves the FTP client and activity that the
 * upload thread uses. A tap on update starts a worker thread that connects over FTP, calls
 * uploadFirmware, disconnects and posts all view work back to the UI thread.
 */
package com.quatezo.powerupfpv.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.events.SwapSettingsFragmentEvent;
import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.drone.DroneConnection;
import com.quatezo.powerupfpv.ftp.FTPClientFunctions;
import com.quatezo.powerupfpv.views.Prefs;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class OptionsFragment extends Fragment {
    private static final String TAG = "OptionsFragment";
    /**
     * Texts for the update button; UPDATE goes with an enabled button and UP_TO_DATE with a
     * disabled one.
     */
    public static final String UPDATE = "update";
    public static final String UP_TO_DATE = "up to date";

    @BindView(R.id.firmware_version) TextView firmwareVersion;
    @BindView(R.id.software_version) TextView softwareVersion;
    @BindView(R.id.firmware_update) TextView firmwareUpdate;

    @BindView(R.id.firmware_update_progressbar) ProgressBar firmwareProgressBar;
    @BindViews({R.id.basic_option_tv, R.id.advanced_option_tv, R.id.wifi_option_tv})
    View[] options;

    private FTPClientFunctions ftpClient;
    // Kept for the upload thread, which goes on after the fragment has left its activity.
    private FragmentActivity activity;
    /**
     * Read and written only on the UI thread: it is set in firmwareUpdate and cleared by the last
     * runnable the worker posts.
     */
    private boolean uploading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_options_layout, container, false);
        ButterKnife.bind(this, v);
        // Index 2 is the wifi option, following the order in @BindViews, so this screen starts
        // with wifi marked as the current option.
        options[2].setActivated(true);
        // The software version is a fixed string, not read from the package.
        softwareVersion.setText(String.format(getContext().getString(R.string.software_version), "1.1.0"));
        String version = Prefs.getFirmwareVersion(getContext());
        firmwareVersion.setText(String.format(getContext().getString(R.string.firmware_version), version));
        checkFirmwareUpToDate(version);
        ftpClient = new FTPClientFunctions();
        activity = getActivity();
        return v;
    }

    /**
     * The first entry in assets/firmware sets the bundled version. Its name must be prefix-VERSION
     * plus a four-character extension, e.g. "fw-1.2.3.bin" gives "1.2.3". The versions are
     * compared part by part as numbers. With no file, or no '-', the button keeps its layout state.
     */
    private void checkFirmwareUpToDate(String version) {
        try {
            // Get the firmware available
            String[] available = getContext().getAssets().list("firmware");
            if (available.length > 0) {
                // The version is the part after '-', without the file extension
                String[] latestAvailable = available[0].split("-");
                if (latestAvailable.length > 1) {
                    // isNewerVersion takes the bundled version first and the stored version
                    // second.
                    if (DroneConnection.isNewerVersion(latestAvailable[1].substring(0, latestAvailable[1].length() - 4), version)) {
                        // if the bundled firmware version is greater than the current version, then enable the firmware update option
                        setFirmwareUpdateState(UPDATE, ContextCompat.getColor(getContext(), R.color.settingsFirmwareUpdate), true);
                    } else {
                        setFirmwareUpdateState(UP_TO_DATE, ContextCompat.getColor(getContext(), R.color.colorWifiSettingsHighlightedText), false);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from listing the assets is only logged, which leaves the button as
            // the layout set it.
            Log.d(TAG, "onCreateView: did not find a firmware file");
        }
    }

    private void setFirmwareUpdateState(String txt, int color, boolean clickable) {
        firmwareUpdate.setText(txt);
        firmwareUpdate.setTextColor(color);
        firmwareUpdate.setEnabled(clickable);
    }

    @OnClick(R.id.firmware_update)
    public void firmwareUpdate() {
        // The FTP calls block, so they run on a worker thread. Every view change is posted back
        // with runOnUiThread. A tap while an upload runs is ignored, as both would drive ftpClient.
        if (uploading)
            return;
        uploading = true;
        new Thread(() -> {
            activity.runOnUiThread(() -> firmwareProgressBar.setVisibility(View.VISIBLE));
            // The connection uses an empty user name and password, with the host and port from
            // Config.Firmware.
            boolean status = ftpClient.ftpConnect(Config.Firmware.ftpHost(), "", "", Config.Firmware.ftpPort());
            if (!status)
                activity.runOnUiThread(() -> Toast.makeText(activity, "Couldn't connect to the device", Toast.LENGTH_LONG).show());
            else {
                // uploadFirmware runs on this worker thread and posts its own toasts; the
                // disconnect happens only after a successful connect.
                uploadFirmware();
                ftpClient.ftpDisconnect();
            }
            // Clearing uploading in the same posted runnable that hides the bar keeps the flag set
            // through the whole connect, upload and disconnect. It also keeps the flag on the UI
            // thread, where firmwareUpdate reads it.
            activity.runOnUiThread(() -> {
                firmwareProgressBar.setVisibility(View.GONE);
                uploading = false;
            });
        }).start();
    }

    @OnClick(R.id.back_button)
    public void onBackButtonPressed() {
        getActivity().onBackPressed();
    }

    private void uploadFirmware() {
        try {
            // The file is picked the same way as in checkFirmwareUpToDate, the first entry under
            // assets/firmware, so the upload matches the version that enabled the button.
            String[] available = activity.getAssets().list("firmware");
            if (available.length > 0) {
                // Open the first firmware file
                String path = available[0];
                InputStream firmwareInputStream = activity.getAssets().open("firmware/" + path);
                // The file keeps its asset name and is placed under the root, e.g.
                // firmware/fw-1.2.3.bin is sent as /fw-1.2.3.bin.
                boolean status = ftpClient.ftpUpload(firmwareInputStream, "/" + path, "/", activity);
                String message;
                if(status) {
                    message = "Upload Successful";
                    // After a good upload the button is disabled, so the same firmware cannot be
                    // sent again from this view; Prefs is not changed here.
                    activity.runOnUiThread(() -> setFirmwareUpdateState(UP_TO_DATE, ContextCompat.getColor(activity, R.color.colorWifiSettingsHighlightedText), false));
                } else
                    message = "Upload Failed";
                // message is assigned on two branches, so the lambda needs this effectively final
                // copy.
                String finalMessage = message;
                activity.runOnUiThread(() -> Toast.makeText(activity, finalMessage, Toast.LENGTH_LONG).show());
            }
        } catch (IOException e) {
            activity.runOnUiThread(() -> Toast.makeText(activity, "Upload Failed", Toast.LENGTH_LONG).show());
        }
    }

    @OnClick({R.id.basic_option_tv, R.id.advanced_option_tv, R.id.wifi_option_tv})
    public void optionPressed(View v) {
        // A tap on the option that is already active does nothing, so the current screen is not
        // swapped for a new copy of itself.
        if(!v.isActivated()) {
            SwapSettingsFragmentEvent fragmentSelectedEvent;
            switch (v.getId()) {
                case R.id.advanced_option_tv:
                    fragmentSelectedEvent = new SwapSettingsFragmentEvent(AdvancedSettingsFragment.newInstance(), false, null);
                    break;
                case R.id.wifi_option_tv:
                    fragmentSelectedEvent = new SwapSettingsFragmentEvent(WifiSettingsFragment.newInstance(), false, null);
                    break;
                // Basic options, and any other id, only show a toast and return before the
                // activation changes.
                default:
                    Toast.makeText(getActivity(), "Currently not supported", Toast.LENGTH_SHORT).show();
                    return;
            }
            EventBus.getDefault().post(fragmentSelectedEvent);
            // Activation moves only after the event is posted, and exactly one option ends up
            // active.
            releaseActivated();
            v.setActivated(true);
        }
    }

    private void releaseActivated() {
        for (View option : options) {
            option.setActivated(false);
        }
    }
}
