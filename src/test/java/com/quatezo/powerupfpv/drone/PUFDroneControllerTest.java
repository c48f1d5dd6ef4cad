package com.quatezo.powerupfpv.drone;

import static com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM.*;
import static com.parrot.arsdk.arcontroller.ARFeatureCommon.*;
import static com.parrot.arsdk.arcontroller.ARFeaturePowerup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceNetService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.quatezo.powerupfpv.settings.WifiChannel;
import com.quatezo.powerupfpv.views.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standins.DroneFtpServer;

/** How PUFDroneController dispatches the commands the drone sends. */
@RunWith(RobolectricTestRunner.class)
public class PUFDroneControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DroneFtpServer ftp;
    private PUFDroneController controller;
    private ARDeviceController device;

    /** A command's arguments as the SDK gives a single-element command: key, value, key, value... */
    static ARControllerDictionary single(Object... keysAndValues) {
        ARControllerDictionary dictionary = new ARControllerDictionary();
        dictionary.put(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY, arguments(keysAndValues));
        return dictionary;
    }

    static ARControllerArgumentDictionary<Object> arguments(Object... keysAndValues) {
        ARControllerArgumentDictionary<Object> args = new ARControllerArgumentDictionary<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    @Before
    public void setUp() throws Exception {
        DroneTestSupport.forgetSingletons(app);
        ftp = new DroneFtpServer();
        DroneTestSupport.pointAtLocalDrone(ftp);
        controller = PUFDroneController.getInstance(app);
        ARDiscoveryDevice discoveryDevice = new ARDiscoveryDevice();
        discoveryDevice.initWifi(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP, "PowerUp", "127.0.0.1", 44444);
        controller.prepare(discoveryDevice, new ARDiscoveryDeviceService("PowerUp",
                new ARDiscoveryDeviceNetService("PowerUp", "127.0.0.1", 44444),
                ARDiscoveryService.getProductID(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP)));
        controller.start();
        device = ARDeviceController.getLastCreated();
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    private void receive(ARCONTROLLER_DICTIONARY_KEY_ENUM key, Object... keysAndValues) {
        device.receiveCommand(key, single(keysAndValues));
    }

    private void receiveRssi(int rssi) {
        receive(ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED_RSSI, rssi);
    }

    private Object[] buzz() {
        return device.getFeaturePowerup().getLastSent("sendSoundsBuzz");
    }

    @Test
    public void aSignalBelowTheBuzzerTriggerSoundsTheBuzzer() {
        List<Integer> levels = new ArrayList<>();
        controller.wifiLevel().subscribe(levels::add);

        receiveRssi(-80);
        assertNull(buzz());
        receiveRssi(-81);
        assertArrayEquals(new Object[]{(byte) 1}, buzz());

        // The settings screen moves the trigger through PUFPilot's controller.
        controller.stopBuzzer();
        PUFPilot.droneController.setMinRssiTriggerForBuzzer(-60);
        receiveRssi(-70);
        assertArrayEquals(new Object[]{(byte) 1}, buzz());
        assertEquals(List.of(-80, -81, -70), levels);
    }

    @Test
    public void stateCommandsReachTheListenersAndPrefs() {
        List<Object> heard = new ArrayList<>();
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
        assertEquals(List.of(true, 3, true, false, 57), heard);
        assertEquals(57, controller.getBatteryLevel());

        for (int mode = 0; mode <= 1; mode++) {
            receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE, mode);
            assertEquals(mode == 1, Prefs.isBestPerformance(app));
        }

        // The drone's echo of automatic selection on 2.4 GHz (type 1) counts as automatic; manual (3) not.
        for (int[] typeAndChannel : new int[][]{{1, 6}, {3, 11}}) {
            receive(ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE, typeAndChannel[0],
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND, 0,
                    ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_CHANNEL, typeAndChannel[1]);
            assertEquals(typeAndChannel[0] == 1, Prefs.isWifiAutomatic(app));
            assertEquals(String.valueOf(typeAndChannel[1]), Prefs.getChannelSelection(app));
        }

        receive(ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED_CODE, "FR");
        assertEquals("FRANCE", Prefs.getCountrySelection(app));

        assertFalse(Prefs.isSdCardInserted(app));
        ARControllerArgumentDictionary<Object> card = new ARControllerArgumentDictionary<>();
        for (String key : new String[]{ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_MASS_STORAGE_ID,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_SIZE,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_USED_SIZE,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_PLUGGED,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_FULL,
                ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_INTERNAL}) {
            card.put(key, 1);
        }
        ARControllerDictionary storage = new ARControllerDictionary();
        storage.put("0", card);
        device.receiveCommand(ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED, storage);
        assertTrue(Prefs.isSdCardInserted(app));
    }

    @Test
    public void theScanListReachesTheScanCallbackAsWifiChannels() {
        List<WifiChannel> scanned = new ArrayList<>();
        controller.wifiScan(channels -> scanned.addAll(List.of(channels)));
        assertNotNull(device.getFeaturePowerup().getLastSent("sendNetworkWifiScan"));

        ARControllerDictionary list = new ARControllerDictionary();
        list.put("near", scanEntry("PowerUp_1", -40, 6));
        list.put("far", scanEntry("Home", -90, 11));
        device.receiveCommand(ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED, list);

        scanned.sort(Comparator.comparingInt(WifiChannel::getChannel));
        assertEquals(List.of(6, 11), List.of(scanned.get(0).getChannel(), scanned.get(1).getChannel()));
        // The stronger signal makes the higher hump; a weak one still shows.
        assertTrue(scanned.get(0).getStrength() > scanned.get(1).getStrength());
        assertTrue(scanned.get(1).getStrength() > 0);
    }

    private static ARControllerArgumentDictionary<Object> scanEntry(String ssid, int rssi, int channel) {
        return arguments(ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_SSID, ssid,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_RSSI, rssi,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND, 0,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_CHANNEL, channel);
    }
}
