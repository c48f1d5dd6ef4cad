/*
 * Tracks the drone's connection for the app and hands each change to one ConnectionListener. It is
 * a singleton built on the application context and registered with EventBus. initDiscovery makes
 * it the listener of PUFDroneDiscovery, and each state that discovery reports is saved in Prefs
 * and passed on. A CONNECTED report starts the controller and compares the saved firmware version
 * with the one bundled in the assets. A DISCONNECTED report closes discovery, restarts it once the
 * close is done, and rechecks the Wifi network. initWifiConnection must run before the first
 * DISCONNECTED report, since scanWifi uses the WifiManager that it sets.
 */
package com.quatezo.powerupfpv.drone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quatezo.powerupfpv.drone.PUFDroneControllerApi.PUFDroneConnectionListener;
import com.quatezo.powerupfpv.events.CheckFirmwareUpdateEvent;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;
import com.quatezo.powerupfpv.views.FirmwareUpdateDialog;
import com.quatezo.powerupfpv.views.Prefs;
import com.quatezo.powerupfpv.views.WifiSelectionDialog;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class DroneConnection implements PUFDroneControllerApi.PUFDroneConnectionListener {

    /**
     * Request code given to requestPermissions; the activity's permission result comes back with
     * this same code.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
    private static final String TAG = "DroneConnection";

    /**
     * Only one listener is kept; setListener replaces it, and while it is null every notification
     * is dropped.
     */
    private ConnectionListener listener;
    private Context context;
    /**
     * Every report first resets this to false, so it is true only from a CONNECTED report until
     * the next report of any state.
     */
    private boolean isConnected;
    /**
     * Starts at 0, which matches none of the STATE_ constants (1 to 4), so
     * initiateConnectivityCheck notifies nothing before the first report.
     */
    private int connectionState;
    private static DroneConnection instance;
    private WifiManager wifiManager;
    private PUFDroneDiscovery droneDiscovery;
    /**
     * Set by checkForFirmwareUpdate from the asset file name and passed to the firmware dialog; it
     * stays null until such a name has been parsed.
     */
    private String newFwVersion;

    private DroneConnection(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Only the first call's context is used, and only its application context is stored, so no
     * Activity is held by the singleton.
     */
    public static DroneConnection getInstance(Context context) {
        if (instance == null) {
            instance = new DroneConnection(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Requests the location permission if missing, otherwise checks whether the current Wifi is a PowerUp network
     */
    public void initWifiConnection(Activity activity) {
        // scanWifi reads this field, including when it is called from a DISCONNECTED report.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and scanWifi is not called on this path; the result
            // reaches the activity with MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else {
            scanWifi();
        }
    }

    private void scanWifi() {
        // Android returns the SSID in double quotes when it is readable text, so the prefix
        // includes the quote: "\"PowerUp-1\"" passes, a bare PowerUp-1 would not.
        String currentNetwork = wifiManager.getConnectionInfo().getSSID();
        if (currentNetwork == null || !currentNetwork.startsWith("\"PowerUp")) {
            Prefs.saveConnectionState(context, PUFDroneControllerApi.PUFDroneConnectionListener.STATE_DISCONNECTED);
            // Called directly rather than posted, so the listener runs on the caller's thread and
            // gets an empty network list.
            onOpenWifiSettingsDialog(new WifiSelectionDialogEvent(new ArrayList<String>()));
        }
    }


    /**
     * EventBus delivers posted events on the main thread; scanWifi also calls this directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenWifiSettingsDialog(WifiSelectionDialogEvent event) {
        notifyListenerWifiSettingsEvent(event);
    }



    private void notifyListenerWifiSettingsEvent(WifiSelectionDialogEvent event) {
        if (listener != null) listener.onWifiSettingsEvent(event);
    }

    @Override
    public void onDroneConnectionStateChange(int newState, PUFDroneControllerApi droneApi) {
        isConnected = false;

        if (newState == PUFDroneConnectionListener.STATE_CONNECTED) {
            Prefs.saveConnectionState(context, PUFDroneConnectionListener.STATE_CONNECTED);
            isConnected = true;
            connectionState = PUFDroneConnectionListener.STATE_CONNECTED;
            // Only the CONNECTED report uses droneApi; discovery sends null with SEARCHING and
            // FOUND.
            droneApi.start();
            notifyListenerConnected();
            // Called directly with the version saved in Prefs, so the check runs on the thread
            // that reported the connection.
            checkForFirmwareUpdate(new CheckFirmwareUpdateEvent(Prefs.getFirmwareVersion(context)));

        } else if (newState == PUFDroneConnectionListener.STATE_DISCONNECTED) {
            isConnected = false;
            Prefs.saveConnectionState(context, PUFDroneConnectionListener.STATE_DISCONNECTED);
            // A lost connection also clears the saved SD card flag.
            Prefs.saveSdCardInserted(context, false);
            // Discovery is restarted only after the close finishes; close runs on a background
            // thread, so initDiscovery is called from that thread. If nothing is bound, close
            // calls back at once on this thread.
            droneDiscovery.close(new PUFDroneDiscovery.OnCloseCallback() {
                @Override
                public void onClose() {
                    initDiscovery();
                }
            });
            // Set before the close may have finished, so the listener hears DISCONNECTED before
            // discovery reports SEARCHING again.
            connectionState = PUFDroneConnectionListener.STATE_DISCONNECTED;
            notifyListenerDisconnected();
            // If the phone has left the PowerUp network, this asks the listener for the Wifi
            // dialog.
            scanWifi();

        } else if (newState == PUFDroneConnectionListener.STATE_FOUND) {
            connectionState = PUFDroneConnectionListener.STATE_FOUND;
            notifyListenerFound();

        } else if (newState == PUFDroneConnectionListener.STATE_SEARCHING) {
            connectionState = PUFDroneConnectionListener.STATE_SEARCHING;
            notifyListenerSearching();
        }
    }

    private void notifyListenerConnected() {
        if (listener != null) listener.onConnected();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkForFirmwareUpdate(CheckFirmwareUpdateEvent event) {

        try {
            // Only the first name in the firmware folder is used. For example "fw-3.2.bin" splits
            // into "fw" and "3.2.bin", and dropping the last four characters gives "3.2".
            String[] firmwares = context.getAssets().list("firmware");
            // An empty folder, or a name with no dash, leaves newFwVersion unchanged and reports
            // nothing.
            if (firmwares.length > 0) {
                String [] parts = firmwares[0].split("-");
                if (parts.length > 1) {
                    newFwVersion = parts[1].substring(0,parts[1].length()-4);
                    // Compared part by part as numbers, so "10.0" is newer than "9.0".
                    if (isNewerVersion(newFwVersion, event.getFirmwareVersion())) {
                        notifyListenerFwUpdate();
                    }
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "onCreate: did not find a firmware file");
        }
    }

    /**
     * True when the dotted version is newer than the other, each part compared as a number and a
     * missing part counted as 0. An unknown other version (null, or "N/A" as Prefs gives before
     * any is saved) is not older.
     */
    public static boolean isNewerVersion(String version, String than) {
        if (version == null || than == null) {
            return false;
        }
        try {
            String[] parts = version.split("\\."), thanParts = than.split("\\.");
            // Example: "1.10" against "1.9" has equal first parts, then 10 > 9 gives true. "2.0"
            // against "2" compares 2 with 2, then 0 with a missing part counted as 0, and ends
            // with false.
            for (int i = 0; i < Math.max(parts.length, thanParts.length); i++) {
                int diff = Integer.compare(i < parts.length ? Integer.parseInt(parts[i]) : 0,
                        i < thanParts.length ? Integer.parseInt(thanParts[i]) : 0);
                if (diff != 0) {
                    return diff > 0;
                }
            }
        } catch (NumberFormatException e) {
            // a part that is not a number: no order
        }
        // Reached when every part is equal or a part is not a number; "N/A" fails to parse and
        // lands here.
        return false;
    }

    private void notifyListenerDisconnected() {
        if (listener != null) listener.onDisconnected();
    }

    private void notifyListenerFound() {
        if (listener != null) listener.onFound();
    }

    private void notifyListenerSearching() {
        if (listener != null) listener.onSearching();
    }

    private void notifyListenerFwUpdate() {
        if (listener != null) listener.onFirmwareUpdate();
    }

    /**
     * State callbacks run on whichever thread delivered the report. This can be a background
     * thread when discovery restarts after a close. onWifiSettingsEvent runs on the main thread
     * when it arrives through EventBus.
     */
    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
        void onSearching();
        void onFound();
        void onWifiSettingsEvent(WifiSelectionDialogEvent event);
        void onFirmwareUpdate();

    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * The listener is set before discovery starts, because startDiscovery reports SEARCHING at
     * once when the service is already bound. This also sets droneDiscovery, which a DISCONNECTED
     * report needs.
     */
    public void initDiscovery() {
        droneDiscovery = PUFDroneDiscovery.getInstance(context);
        droneDiscovery.setConnectionListener(this);
        droneDiscovery.startDiscovery();
    }


    /**
     * Replays the last known state to the current listener, for example a screen that has just
     * called setListener.
     */
    public void initiateConnectivityCheck() {
        switch (connectionState) {
            case PUFDroneConnectionListener.STATE_CONNECTED:
                notifyListenerConnected();
                break;
            case PUFDroneConnectionListener.STATE_DISCONNECTED:
                notifyListenerDisconnected();
                break;
            case PUFDroneConnectionListener.STATE_FOUND:
                notifyListenerFound();
                break;
            case PUFDroneConnectionListener.STATE_SEARCHING:
                notifyListenerSearching();
                break;
        }

    }

    public void openFirmwareUpdateDialog(FragmentManager fm) {
        // The tag lookup keeps a second dialog from opening while one is showing.
        FirmwareUpdateDialog dialog = (FirmwareUpdateDialog) fm.findFragmentByTag("FW dialog");
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            dialog = FirmwareUpdateDialog.newInstance(newFwVersion);
            // Not cancelable, so the user must answer the dialog itself.
            dialog.setCancelable(false);
            dialog.show(fm, "FW dialog");
            // Runs the commit now, so that a second report (a reconnect reports CONNECTED twice)
            // finds this dialog.
            fm.executePendingTransactions();
        }
    }

    public void showWifiSettingsDialog(WifiSelectionDialogEvent event, FragmentManager fm) {

            // scanWifi sends an empty list here.
            ArrayList<String> powerUpNetworksSSID = event.getWifiNetworks();


            WifiSelectionDialog dialog = (WifiSelectionDialog) fm.findFragmentByTag("wifi dialog");
            if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                dialog = WifiSelectionDialog.newInstance(powerUpNetworksSSID);
                dialog.show(fm, "wifi dialog");
            }
    }


    /**
     * After this, getInstance builds a new object; the listener and droneDiscovery of this one are
     * left untouched.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        instance = null;
    }

}
