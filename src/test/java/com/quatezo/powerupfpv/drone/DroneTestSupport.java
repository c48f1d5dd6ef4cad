package com.quatezo.powerupfpv.drone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.quatezo.powerupfpv.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standins.DroneFtpServer;

/** Puts the drone stand-ins on this machine for a test, and takes them away again. */
public class DroneTestSupport {

    private static final String[] PROPERTIES = {ARDiscoveryService.DEVICE_ADDRESS_PROPERTY,
            ARDiscoveryService.DEVICE_PRODUCT_PROPERTY, "arsdk.ftp.port", "powerupfpv.firmware.host", "powerupfpv.firmware.port"};

    /** The discovery stand-in knows a PowerUp at 127.0.0.1, whose FTP server is ftp. */
    public static void pointAtLocalDrone(DroneFtpServer ftp) {
        System.setProperty(ARDiscoveryService.DEVICE_ADDRESS_PROPERTY, "127.0.0.1");
        System.setProperty("arsdk.ftp.port", String.valueOf(ftp.getPort()));
        System.setProperty("powerupfpv.firmware.host", "127.0.0.1");
        System.setProperty("powerupfpv.firmware.port", String.valueOf(ftp.getPort()));
    }

    /**
     * Robolectric binds the services of the manifest (ARDiscoveryService) for real only with this
     * property; otherwise onServiceConnected gets no binder.
     */
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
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
     * Drops the drone singletons that this or an earlier test made (they outlive a test), so
     * none of them still holds an old application or listener; also LocalBroadcastManager's, which
     * keeps the device list receivers of old PUFDroneDiscovery instances.
     */
    public static void forgetSingletons(Application app) {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PUFDroneDiscovery.getInstance(app).destroy();
        PUFDroneController controller = PUFDroneController.getInstance(app);
        controller.setConnectionListener(null);
        controller.setWiFiSignalListener(null);
        controller.dispose();
        controller.destroy();
        DroneConnection.getInstance(app).onDestroy();
    }

    /** forgetSingletons, then drops the stand-ins' settings and stops ftp. */
    public static void forgetDrone(Application app, DroneFtpServer ftp) {
        forgetSingletons(app);
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        ftp.stop();
    }
}
