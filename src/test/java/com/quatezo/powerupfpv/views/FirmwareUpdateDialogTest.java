/*
 * Drives the firmware update that DroneConnection offers through FirmwareUpdateDialog, which
 * uploads to a local drone FTP server. setUp registers a connection listener whose
 * onFirmwareUpdate opens the dialog in a themed activity's fragment manager, then reports an older
 * drone version twice. update() asserts that only one dialog resulted, presses its positive button
 * and waits for the progress dialog to close. The failure tests make the server refuse the upload,
 * or point the upload at a silent or a closed port through the powerupfpv.firmware.port system
 * property, and check the toast and the firmware version saved in Prefs.
 */
package com.quatezo.powerupfpv.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneConnection;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.events.CheckFirmwareUpdateEvent;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;

import standins.DroneFtpServer;

/** The firmware update that DroneConnection offers, uploaded to the drone's FTP server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DroneFtpServer ftp;
    private AppCompatActivity activity;
    private FragmentManager fm;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
        activity = DroneTestSupport.themedActivity();
        fm = activity.getSupportFragmentManager();
        DroneConnection connection = DroneConnection.getInstance(app);
        connection.setListener(new DroneConnection.ConnectionListener() {
            public void onConnected() { }
            public void onDisconnected() { }
            public void onSearching() { }
            public void onFound() { }
            public void onWifiSettingsEvent(WifiSelectionDialogEvent event) { }
            // Only the firmware callback acts, opening the dialog in this activity's fragment
            // manager.
            public void onFirmwareUpdate() { connection.openFirmwareUpdateDialog(fm); }
        });
        // The drone runs 1.0.0, older than the bundled 2.1.0; a reconnect reports it twice.
        connection.checkForFirmwareUpdate(new CheckFirmwareUpdateEvent("1.0.0"));
        connection.checkForFirmwareUpdate(new CheckFirmwareUpdateEvent("1.0.0"));
        // Delivers the offers; update() then asserts the double report produced a single dialog.
        DroneTestSupport.idle();
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    /** Presses Update and waits until the upload thread has closed the progress dialog it showed. */
    private Dialog update() throws Exception {
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the progress dialog has been shown and its FW_PROGRESS_DIALOG fragment
        // removed; ShadowDialog keeps the dialog object, so its final texts can still be read.
        DroneTestSupport.idleUntil(() -> progressDialog() != null
                && fm.findFragmentByTag(FirmwareUpdateDialog.FW_PROGRESS_DIALOG) == null);
        Dialog progress = progressDialog();
        assertFalse(progress.isShowing());
        return progress;
    }

    private static Dialog progressDialog() {
        // Finds the progress dialog by its percent view among every dialog shown so far, or
        // returns null if none has it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.percent_progress) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void updateUploadsTheBundledFirmwareThenRenamesItAndSavesItsVersion() throws Exception {
        Dialog progress = update();

        byte[] bundled;
        try (InputStream in = app.getAssets().open("firmware/powerup-2.1.0.plf")) {
            bundled = in.readAllBytes();
        }
        // The uploaded bytes must equal the bundled asset under FW_NAME, and nothing may remain
        // under TEMP_FW_NAME.
        assertArrayEquals(bundled, ftp.readFile(FirmwareUpdateDialog.FW_NAME));
        assertNull(ftp.readFile(FirmwareUpdateDialog.TEMP_FW_NAME));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.percent_progress)).getText().toString());
        assertTrue(((TextView) progress.findViewById(R.id.mb_progress)).getText().toString().endsWith(" MB"));
        // The bundled version is saved only after success; the failure tests read N/A.
        assertEquals("2.1.0", Prefs.getFirmwareVersion(app));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Close the App and wait for the airplane to reboot!"));
    }

    @Test
    public void theUploadEndingWhileTheAppIsInTheBackgroundClosesTheProgress() throws Exception {
        // The connection waits on a silent server until the app has gone, then fails.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("powerupfpv.firmware.port", String.valueOf(silent.getLocalPort()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            DroneTestSupport.idle();
            // Marks the activity's state as saved while the upload still waits, so the later
            // failure has to close the progress dialog after the app has gone to the background.
            new Instrumentation().callActivityOnSaveInstanceState(activity, new Bundle());
        }
        // Closing the socket at the end of the try block breaks the waiting connection; the toast
        // shows the failure path has run.
        DroneTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(progressDialog().isShowing());
    }

    @Test
    public void anUploadTheServerRefusesShowsThatItFailed() throws Exception {
        // A folder under the upload's name makes the server refuse the file.
        ftp.addFile(FirmwareUpdateDialog.TEMP_FW_NAME + "/x", new byte[0]);
        update();

        // The refusal ends in this toast, and no version is saved.
        assertEquals("Upload Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("N/A", Prefs.getFirmwareVersion(app));
    }

    @Test
    public void noFtpServerAtTheFirmwareAddressShowsThatTheDeviceCannotBeReached() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // Binding and then closing a socket yields a port with nothing listening, so the
            // connection is refused.
            System.setProperty("powerupfpv.firmware.port", String.valueOf(closed.getLocalPort()));
        }
        update();

        assertEquals("Couldn't connect to the device", ShadowToast.getTextOfLatestToast());
        assertEquals("N/A", Prefs.getFirmwareVersion(app));
    }
}
