/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDiscoveryService): the Android service
   that discovers devices; bind it and take it from its LocalBinder. Instead of searching the
   network, start() knows one device where the system property arsdk.device.address names its
   address (a run or test sets 127.0.0.1; no property, no device): a WiFi device of the product that
   arsdk.device.product names (an ARDISCOVERY_PRODUCT_ENUM name, by default
   ARDISCOVERY_PRODUCT_POWER_UP). start() then broadcasts
   kARDiscoveryServiceNotificationServicesDevicesListUpdated through LocalBroadcastManager;
   stop() forgets the devices. */
package com.parrot.arsdk.ardiscovery;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class ARDiscoveryService extends Service {

    public static final String kARDiscoveryServiceNotificationServicesDevicesListUpdated =
            "kARDiscoveryServiceNotificationServicesDevicesListUpdated";

    public static final String DEVICE_ADDRESS_PROPERTY = "arsdk.device.address";
    public static final String DEVICE_PRODUCT_PROPERTY = "arsdk.device.product";
    /** The port a WiFi device is discovered on. */
    public static final int DEVICE_PORT = 44444;
    public static final String DEVICE_NAME = "PowerUp FPV";

    private final IBinder binder = new LocalBinder();
    private final List<ARDiscoveryDeviceService> devices = new ArrayList<>();

    public class LocalBinder extends Binder {
        public ARDiscoveryService getService() {
            return ARDiscoveryService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void start() {
        synchronized (devices) {
            devices.clear();
            String address = System.getProperty(DEVICE_ADDRESS_PROPERTY);
            if (address != null && !address.isEmpty()) {
                ARDISCOVERY_PRODUCT_ENUM product = ARDISCOVERY_PRODUCT_ENUM.valueOf(
                        System.getProperty(DEVICE_PRODUCT_PROPERTY, ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP.name()));
                devices.add(new ARDiscoveryDeviceService(DEVICE_NAME,
                        new ARDiscoveryDeviceNetService(DEVICE_NAME, address, DEVICE_PORT), getProductID(product)));
            }
        }
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(kARDiscoveryServiceNotificationServicesDevicesListUpdated));
    }

    public void stop() {
        synchronized (devices) {
            devices.clear();
        }
    }

    public List<ARDiscoveryDeviceService> getDeviceServicesArray() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    /** This stand-in's own numbering: 1 and up for the known products, 0 for none. */
    public static int getProductID(ARDISCOVERY_PRODUCT_ENUM product) {
        return product == ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_MAX ? 0 : product.ordinal() + 1;
    }

    /** ARDISCOVERY_PRODUCT_MAX for an unknown id. */
    public static ARDISCOVERY_PRODUCT_ENUM getProductFromProductID(int productID) {
        for (ARDISCOVERY_PRODUCT_ENUM product : ARDISCOVERY_PRODUCT_ENUM.values()) {
            if (product != ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_MAX && getProductID(product) == productID) {
                return product;
            }
        }
        return ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_MAX;
    }
}
