/*
 * Runs DroneConnection with PUFDroneDiscovery under Robolectric, after a simulated Wi-Fi join, and
 * logs each ConnectionListener callback as a word in heard so tests can compare the order. The
 * main test follows one connection through a firmware report, a video frame and a stopped device,
 * then checks that discovery connects again. Other tests cover a device of another product, a
 * network other than the drone's, the firmware version comparison, and closing discovery while its
 * service is still binding. setUp puts the listener on the shared connection and builds a themed
 * activity for dialogs.
 */
package com.quatezo.powerupfpv.drone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import com.parrot.arsdk.arcontroller.ARCONTROLLER_DEVICE_STATE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.events.CheckFirmwareUpdateEvent;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;
import com.quatezo.powerupfpv.views.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standins.DroneFtpServer;

/** DroneConnection with PUFDroneDiscovery and the ARSDK stand-in: connect, receive, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class DroneConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback words in arrival order; the firmware test also adds each version string after
     * checking it.
     */
    private final List<String> heard = new ArrayList<>();
    private DroneFtpServer ftp;
    private DroneConnection connection;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
        activity = DroneTestSupport.themedActivity();
        connection = DroneConnection.getInstance(app);
        connection.setListener(new DroneConnection.ConnectionListener() {
            public void onConnected() { heard.add("connected"); }
            public void onDisconnected() { heard.add("disconnected"); }
            public void onSearching() { heard.add("searching"); }
            public void onFound() { heard.add("found"); }
            public void onFirmwareUpdate() { heard.add("firmware"); }
            public void onWifiSettingsEvent(WifiSelectionDialogEvent event) {
                heard.add("wifi");
                // The wifi callback also opens the selection dialog on the test activity, which
                // the dialog test then clicks.
                connection.showWifiSettingsDialog(event, activity.getSupportFragmentManager());
            }
        });
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    @Test
    public void connectsReceivesAndStartsOverWhenTheDroneStops() throws Exception {
        // Joining PowerUp_FPV, unlike HomeNetwork in the dialog test, keeps the wifi callback from
        // firing.
        DroneTestSupport.joinWifi(app, "PowerUp_FPV");
        connection.initWifiConnection(activity);
        connection.initDiscovery();
        DroneTestSupport.idle();

        // Each step is heard once, in this order.
        assertEquals(List.of("searching", "found", "connected"), heard);
        assertTrue(connection.isConnected());
        assertEquals(PUFDroneControllerApi.PUFDroneConnectionListener.STATE_CONNECTED, Prefs.getConnectionState(app));
        ARDeviceController device = ARDeviceController.getLastCreated();
        assertEquals("127.0.0.1", device.getDevice().getAddress());
        assertEquals(ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING, device.getState());
        // On connecting, the video stream is enabled with a single byte, 1.
        assertArrayEquals(new Object[]{(byte) 1}, device.getFeaturePowerup().getLastSent("sendMediaStreamingVideoEnable"));

        // The drone reports an older firmware: it is saved and the update is offered.
        DroneTestSupport.receive(device, ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_SOFTWARE, "1.0.0",
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_HARDWARE, "1.0");
        assertEquals("1.0.0", Prefs.getFirmwareVersion(app));
        assertEquals("firmware", heard.get(heard.size() - 1));

        // Frames are decoded on the frames thread and handed to the frame listener.
        CountDownLatch framed = new CountDownLatch(1);
        // Frames are decoded on another thread, so a latch waits up to 10 s for the listener to be
        // called.
        PUFDroneDiscovery.getInstance(app).getApi().setVideoFrameReceivedListener(bitmap -> framed.countDown());
        device.receiveFrame(DroneTestSupport.jpeg(8));
        assertTrue(framed.await(10, TimeUnit.SECONDS));

        List<Integer> wifi = new ArrayList<>();
        // Subscribed before the stop so that the level sent on disconnect is caught; only
        // WIFI_SIGNAL_NONE arrives.
        PUFDroneDiscovery.getInstance(app).getApi().wifiLevel().subscribe(wifi::add);
        // Cleared so that the later sublist starts with the stop's own callbacks.
        heard.clear();
        device.stop();
        assertEquals(List.of(PUFDroneControllerApi.PUFDroneWiFiSignalListener.WIFI_SIGNAL_NONE), wifi);
        assertFalse(connection.isConnected());
        assertEquals(PUFDroneControllerApi.PUFDroneConnectionListener.STATE_DISCONNECTED, Prefs.getConnectionState(app));

        // Discovery is closed and started again; the drone is still there, so it connects again.
        DroneTestSupport.idleUntil(() -> heard.contains("connected"));
        // Only the first four are compared, since more may arrive after the reconnection.
        assertEquals(List.of("disconnected", "searching", "found", "connected"), heard.subList(0, 4));
        // The reconnection made a new device controller.
        assertNotSame(device, ARDeviceController.getLastCreated());
    }

    @Test
    public void aDeviceOfAnotherProductIsIgnored() {
        // The property sets the product the discovered device reports; with ARDRONE, only
        // searching is heard and no connection follows.
        System.setProperty(ARDiscoveryService.DEVICE_PRODUCT_PROPERTY, ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_ARDRONE.name());
        DroneTestSupport.joinWifi(app, "PowerUp_FPV");
        connection.initWifiConnection(activity);
        connection.initDiscovery();
        DroneTestSupport.idle();

        assertEquals(List.of("searching"), heard);
        assertFalse(connection.isConnected());
    }

    @Test
    public void offAPowerUpNetworkTheWifiSelectionDialogOpensTheWifiPicker() {
        DroneTestSupport.joinWifi(app, "HomeNetwork");
        connection.initWifiConnection(activity);
        DroneTestSupport.idle();

        assertEquals(List.of("wifi"), heard);
        assertEquals(PUFDroneControllerApi.PUFDroneConnectionListener.STATE_DISCONNECTED, Prefs.getConnectionState(app));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The buttons' given dark blue reads on the app's alert dialog background.
        TypedValue background = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(R.attr.colorBackgroundFloating, background, true);
        // 4.5:1 is the WCAG AA contrast minimum for normal text.
        assertTrue(ColorUtils.calculateContrast(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor(), background.data) >= 4.5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DroneTestSupport.idle();
        // The positive button starts the system Wi-Fi picker and closes the dialog.
        Intent picker = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theUpdateIsOfferedOnlyForAVersionOlderThanTheBundledFirmware() {
        // The bundled firmware is assets/firmware/powerup-2.1.0.plf; versions compare as numbers.
        for (String version : new String[]{"2.1.0", "2.2.0", "10.0.0", "N/A", null, "2.0.9", "1.0.0"}) {
            // The version is added after each check, so a "firmware" entry comes just before the
            // version that set it off: here only 2.0.9 and 1.0.0 do.
            connection.checkForFirmwareUpdate(new CheckFirmwareUpdateEvent(version));
            heard.add(String.valueOf(version));
        }
        // 10.0.0 counts as newer than 2.1.0 even though "10" sorts before "2" as text; N/A and
        // null offer no update.
        assertEquals(List.of("2.1.0", "2.2.0", "10.0.0", "N/A", "null", "firmware", "2.0.9", "firmware", "1.0.0"), heard);
    }

    @Test
    public void closingWhileTheServiceIsStillBindingCallsBackAndUndoesTheBind() throws Exception {
        // Discovery is started and closed at once, while its service is still binding; close's
        // callback must still run within 10 s, and no listener callback is heard.
        connection.initDiscovery();
        CountDownLatch closed = new CountDownLatch(1);
        PUFDroneDiscovery.getInstance(app).close(closed::countDown);
        assertTrue(closed.await(10, TimeUnit.SECONDS));
        DroneTestSupport.idle();
        assertEquals(List.of(), heard);
    }
}
