/*
 * Drives PUFDroneController through the ARDeviceController it creates on start. Each test feeds
 * drone commands through receiveCommand, which DroneTestSupport.receive follows with a main-looper
 * run, then checks the controller's observables, its listeners, Prefs, or the last commands sent
 * on the powerup feature. setUp calls setUpDrone before startController, so the system properties
 * and FTP server are in place before the controller starts. tearDown drops the singletons, those
 * properties and the server, so no test sees another's controller.
 */
package com.quatezo.powerupfpv.drone;

import static com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM.*;
import static com.parrot.arsdk.arcontroller.ARFeatureCommon.*;
import static com.parrot.arsdk.arcontroller.ARFeaturePowerup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.quatezo.powerupfpv.views.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standins.DroneFtpServer;

/** How PUFDroneController dispatches the commands the drone sends. */
@RunWith(RobolectricTestRunner.class)
public class PUFDroneControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DroneFtpServer ftp;
    private PUFDroneController controller;
    private ARDeviceController device;

    @Before
    public void setUp() throws Exception {
        ftp = DroneTestSupport.setUpDrone(app);
        controller = DroneTestSupport.startController(app);
        // start() creates the device controller, so this read must follow startController; an
        // earlier read would return an older controller.
        device = ARDeviceController.getLastCreated();
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    private void receive(ARCONTROLLER_DICTIONARY_KEY_ENUM key, Object... keysAndValues) {
        DroneTestSupport.receive(device, key, keysAndValues);
    }

    private void receiveRssi(int rssi) {
        receive(ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED_RSSI, rssi);
    }

    /**
     * Null until any sendSoundsBuzz has gone out; otherwise the arguments of the latest one.
     */
    private Object[] buzz() {
        return device.getFeaturePowerup().getLastSent("sendSoundsBuzz");
    }

    @Test
    public void aSignalBelowTheBuzzerTriggerSoundsTheBuzzer() {
        List<Integer> levels = new ArrayList<>();
        controller.wifiLevel().subscribe(levels::add);

        // At the default trigger, -80 leaves the buzzer silent and -81 sends 1, so only readings
        // strictly below the trigger sound it.
        receiveRssi(-80);
        assertNull(buzz());
        receiveRssi(-81);
        assertArrayEquals(new Object[]{(byte) 1}, buzz());

        // The settings screen moves the trigger through PUFPilot's controller.
        controller.stopBuzzer();
        PUFPilot.droneController.setMinRssiTriggerForBuzzer(-60);
        // -70 is above the old -80 trigger but below the new -60, so a buzz here shows the new
        // trigger reached this controller.
        receiveRssi(-70);
        assertArrayEquals(new Object[]{(byte) 1}, buzz());
        // wifiLevel passes on every reading, whether it buzzed or not.
        assertEquals(List.of(-80, -81, -70), levels);
    }

    @Test
    public void aFrameArrivingBeforeThePendingDecodeStartsIsDropped() throws Exception {
        List<Integer> widths = new CopyOnWriteArrayList<>();
        controller.setVideoFrameReceivedListener(bitmap -> widths.add(bitmap.getWidth()));
        Semaphore busy = new Semaphore(0), done = new Semaphore(0);
        // Blocks the frame thread so both frames arrive while the first decode is still waiting to
        // start.
        controller.mFrameThreadHandler.post(busy::acquireUninterruptibly);
        device.receiveFrame(DroneTestSupport.jpeg(8));
        device.receiveFrame(DroneTestSupport.jpeg(16));
        busy.release();
        controller.mFrameThreadHandler.post(done::release);
        // The handler runs on its own thread, so the test thread waits on the semaphore instead of
        // idling the main looper. Work posted before done has run once done is released.
        assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
        // Only the 8-wide frame is decoded; the 16-wide one, arriving while a decode was pending,
        // is dropped rather than queued or swapped in.
        assertEquals(List.of(8), widths);
    }

    @Test
    public void withoutItsFtpSessionsTheDroneStillStopsAndMediaCallsDoNothing() throws Exception {
        controller.dispose();
        controller.destroy();
        controller = PUFDroneController.getInstance(app);
        ARDiscoveryDevice drone = new ARDiscoveryDevice();
        drone.initWifi(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP, "PowerUp", "127.0.0.1", 44444);
        // A service with no WiFi device: the FTP sessions cannot start.
        controller.prepare(drone, new ARDiscoveryDeviceService("PowerUp", null,
                ARDiscoveryService.getProductID(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP)));
        controller.start();
        List<Integer> states = new ArrayList<>();
        controller.setConnectionListener((state, api) -> states.add(state));
        // The listener is set after start, so the only state recorded is the one this stop causes.
        ARDeviceController.getLastCreated().stop();
        // With no FTP session this call must return quietly; its result is not checked.
        controller.getLastFlightMedias();
        assertEquals(List.of(PUFDroneControllerApi.PUFDroneConnectionListener.STATE_DISCONNECTED), states);
    }

    @Test
    public void stateCommandsReachTheListenersAndPrefs() {
        List<Object> heard = new ArrayList<>();
        // One shared list checks the order of emissions across the four observables as well as
        // their values.
        controller.buzzChange().subscribe(heard::add);
        controller.pilotingChange().subscribe(heard::add);
        controller.videoRecordingChange().subscribe(heard::add);
        controller.batteryLevel().subscribe(heard::add);
        receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_SOUNDSSTATE_BUZZCHANGED,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_SOUNDSSTATE_BUZZCHANGED_ENABLED, 1);
        receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE, 3);
        for (int state = 1; state >= 0; state--) {
            receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE, state,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_ERROR, 0);
        }
        receive(ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED_PERCENT, 57);
        // Buzz enabled 1 gives true and flying state 3 stays an int. Recording 1 then 0 gives true
        // then false, and the battery reads 57.
        assertEquals(List.of(true, 3, true, false, 57), heard);
        assertEquals(57, controller.getBatteryLevel());

        for (int mode = 0; mode <= 1; mode++) {
            receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE, mode);
            // Mode 1 stores best performance; mode 0 clears it.
            assertEquals(mode == 1, Prefs.isBestPerformance(app));
        }

        // The drone's echo of automatic selection on 2.4 GHz (type 1) counts as automatic; manual (3) not.
        for (int[] typeAndChannel : new int[][]{{1, 6}, {3, 11}}) {
            receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE, typeAndChannel[0],
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND, 0,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_CHANNEL, typeAndChannel[1]);
            assertEquals(typeAndChannel[0] == 1, Prefs.isWifiAutomatic(app));
            // The channel is stored as text, "6" then "11".
            assertEquals(String.valueOf(typeAndChannel[1]), Prefs.getChannelSelection(app));
        }

        receive(ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED_CODE, "FR");
        // The two-letter code is stored as the country name.
        assertEquals("FRANCE", Prefs.getCountrySelection(app));

        assertFalse(Prefs.isSdCardInserted(app));
        // reportSdCard does not run the looper, so this flag is stored while the command is
        // received.
        DroneTestSupport.reportSdCard(device);
        assertTrue(Prefs.isSdCardInserted(app));
    }
}
