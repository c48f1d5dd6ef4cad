package com.quatezo.powerupfpv.drone;

import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.parrot.arsdk.arcontroller.ARFeaturePowerup;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceNetService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.quatezo.powerupfpv.PUFMainActivity;
import com.quatezo.powerupfpv.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import butterknife.internal.DebouncingOnClickListener;
import standins.DroneFtpServer;

/** Puts the drone stand-ins on this machine for a test, and takes them away again. */
public class DroneTestSupport {

    private static final String[] PROPERTIES = {ARDiscoveryService.DEVICE_ADDRESS_PROPERTY,
            ARDiscoveryService.DEVICE_PRODUCT_PROPERTY, "arsdk.ftp.port", "powerupfpv.firmware.host", "powerupfpv.firmware.port"};

    /**
     * forgetSingletons, then starts the drone's FTP server; the discovery stand-in knows a PowerUp
     * at 127.0.0.1 serving it.
     */
    public static DroneFtpServer setUpDrone(Application app) {
        forgetSingletons(app);
        DroneFtpServer ftp = new DroneFtpServer();
        System.setProperty(ARDiscoveryService.DEVICE_ADDRESS_PROPERTY, "127.0.0.1");
        System.setProperty("arsdk.ftp.port", String.valueOf(ftp.getPort()));
        System.setProperty("powerupfpv.firmware.host", "127.0.0.1");
        System.setProperty("powerupfpv.firmware.port", String.valueOf(ftp.getPort()));
        return ftp;
    }

    /** DroneConnection discovers and connects the PowerUp at 127.0.0.1; gives its new controller. */
    public static ARDeviceController connectDrone(Application app) {
        ARDeviceController before = ARDeviceController.getLastCreated();
        System.setProperty(ARDiscoveryService.DEVICE_ADDRESS_PROPERTY, "127.0.0.1");
        DroneConnection.getInstance(app).initDiscovery();
        idle();
        assertNotSame(before, ARDeviceController.getLastCreated());
        return ARDeviceController.getLastCreated();
    }

    public static ARDiscoveryDeviceService localDrone() {
        return new ARDiscoveryDeviceService("PowerUp", new ARDiscoveryDeviceNetService("PowerUp", "127.0.0.1", 44444),
                ARDiscoveryService.getProductID(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP));
    }

    /** PUFDroneController prepared for the local drone without discovery, and started. */
    public static PUFDroneController startController(Application app) throws Exception {
        ARDiscoveryDevice device = new ARDiscoveryDevice();
        device.initWifi(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP, "PowerUp", "127.0.0.1", 44444);
        PUFDroneController controller = PUFDroneController.getInstance(app);
        controller.prepare(device, localDrone());
        controller.start();
        return controller;
    }

    /** A command's arguments as the SDK gives a single-element command: key, value, key, value... */
    public static ARControllerDictionary single(Object... keysAndValues) {
        ARControllerDictionary dictionary = new ARControllerDictionary();
        dictionary.put(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY, arguments(keysAndValues));
        return dictionary;
    }

    public static ARControllerArgumentDictionary<Object> arguments(Object... keysAndValues) {
        ARControllerArgumentDictionary<Object> args = new ARControllerArgumentDictionary<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    /** The drone sends a single-element command, then the main looper runs. */
    public static void receive(ARDeviceController device, ARCONTROLLER_DICTIONARY_KEY_ENUM key, Object... keysAndValues) {
        device.receiveCommand(key, single(keysAndValues));
        idle();
    }

    /** The drone reports a plugged SD card, as it does after connecting. */
    public static void reportSdCard(ARDeviceController device) {
        ARControllerArgumentDictionary<Object> card = new ARControllerArgumentDictionary<>();
        for (String key : new String[]{ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_MASS_STORAGE_ID,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_SIZE,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_USED_SIZE,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_PLUGGED,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_FULL,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_INTERNAL}) {
            card.put(key, 1);
        }
        ARControllerDictionary storage = new ARControllerDictionary();
        storage.put("0", card);
        device.receiveCommand(ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED, storage);
    }

    /** The single byte argument of the last command sent to the drone by that name. */
    public static int sent(ARFeaturePowerup drone, String command) {
        return ((Byte) drone.getLastSent(command)[0]).intValue();
    }

    /** A black JPEG, width x 8, as the drone sends frames and thumbnails. */
    public static byte[] jpeg(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    public static void joinWifi(Application app, String ssid) {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    public static AppCompatActivity themedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while other threads post to it (10 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Drops what outlives a test in the sandbox and would reach the next one: the drone singletons
     * (so none still holds an old application or listener), LocalBroadcastManager's (it keeps the
     * device list receivers of old PUFDroneDiscovery instances), the static flags of PUFPilot and
     * PUFMainActivity, and ButterKnife's click switch, which stays off when a clicked view goes
     * away before the runnable that turns clicks on again has run.
     */
    public static void forgetSingletons(Application app) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        PUFDroneDiscovery.getInstance(app).destroy();
        PUFDroneController controller = PUFDroneController.getInstance(app);
        controller.setConnectionListener(null);
        controller.setWiFiSignalListener(null);
        controller.dispose();
        controller.destroy();
        DroneConnection.getInstance(app).onDestroy();
        PUFMainActivity.isConnected = false;
        PUFPilot.rollLimitValue = PUFPilot.ROLL_LIMIT_VALUE;
        PUFPilot.buzzerMinRssiTrigger = PUFPilot.BUZZER_MIN_RSSI_TRIGGER;
        PUFPilot.maxHeadAngleForRoll = PUFPilot.MAX_HEAD_ANGLE_ROLL_DEFAULT;
        PUFPilot.maxHeadAngleForThrust = PUFPilot.MAX_HEAD_ANGLE_THRUST_DEFAULT;
    }

    /** forgetSingletons, then drops the stand-ins' settings and stops ftp (if any). */
    public static void forgetDrone(Application app, DroneFtpServer ftp) {
        forgetSingletons(app);
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        if (ftp != null) {
            ftp.stop();
        }
    }
}
