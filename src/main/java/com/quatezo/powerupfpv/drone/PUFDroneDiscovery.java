/*
 * Finds a drone over Wifi and reports its progress to one listener, which is DroneConnection. It
 * binds ARDiscoveryService, and once bound it reports SEARCHING and listens on a local broadcast
 * for device-list updates. On each update it takes the first device. For a POWER_UP or JS product
 * it builds an ARDiscoveryDevice, prepares the controller and reports FOUND, then CONNECTED. The
 * controller's later state changes come back through this object. close stops and unbinds the
 * service on a new thread, then runs a callback.
 */
package com.quatezo.powerupfpv.drone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quatezo.powerupfpv.drone.PUFDroneControllerApi.PUFDroneConnectionListener;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceNetService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryException;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiverDelegate;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class PUFDroneDiscovery  implements ARDiscoveryServicesDevicesListUpdatedReceiverDelegate,
        PUFDroneControllerApi.PUFDroneConnectionListener
{
    static final String TAG = "PUFDroneDiscovery";

    private Context mContext;
    private ARDiscoveryService mArdiscoveryService;
    private ServiceConnection mArdiscoveryServiceConnection;
    private ARDiscoveryServicesDevicesListUpdatedReceiver mArdiscoveryServicesDevicesListUpdatedReceiver;
    private PUFDroneControllerApi.PUFDroneConnectionListener mConnectionListener;
    private PUFDroneControllerApi mDroneApi;
    /**
     * True from bindService until unbindService, so it can be true while mArdiscoveryService is
     * still null because the bind is pending.
     */
    private boolean isServiceBound = false;

    private int connectionState;

    private static PUFDroneDiscovery instance = null;

    private PUFDroneDiscovery(Context context) {
        super();
        mContext = context.getApplicationContext();
        // The controller is a singleton, so every path here ends with the same PUFDroneController
        // instance.
        mDroneApi = PUFDroneController.getInstance(context);
    }

    public static PUFDroneDiscovery getInstance(Context context){
        if(instance == null){
            instance = new PUFDroneDiscovery(context);
        }
        else {
            // Later calls refresh the context and controller but keep all discovery state.
            instance.mContext = context.getApplicationContext();
            instance.mDroneApi = PUFDroneController.getInstance(context);
        }
        return instance;
    }

    public void destroy() {
        // Only the static reference is cleared; the service stays bound unless close has run.
        instance=null;
    }


    /*
     * DRONE APIs AND METHODS
     * */

    public void initDiscoveryService(){

        // create the service connection
        if(mArdiscoveryServiceConnection == null)
        {
            // Made once and reused, because unbindService must receive the same ServiceConnection
            // that bindService got.
            mArdiscoveryServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "Service connected");
                    // The LocalBinder cast works because the service runs in this process.
                    mArdiscoveryService = ((ARDiscoveryService.LocalBinder) service).getService();

                    // This second call finds the service set and goes on to start discovery.
                    startDiscovery();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.w(TAG, "Service disconnected !");

                    // The receiver is dropped here when the service connection is lost.
                    unregisterReceivers();
                    mArdiscoveryService = null;
                }
            };
        }

        if(mArdiscoveryService == null) {
            // if the discovery service doesn't exists, bind to it
            Intent i = new Intent(mContext.getApplicationContext(), ARDiscoveryService.class);
            // The bind is asynchronous; onServiceConnected runs later and continues the start.
            mContext.getApplicationContext().bindService(i, mArdiscoveryServiceConnection, Context.BIND_AUTO_CREATE);
            isServiceBound = true;
        }
        else {
            // if the discovery service already exists try again to start discovery
            startDiscovery();
        }
    }

    public void startDiscovery() {

        // With no service yet, this binds instead, and the start completes in onServiceConnected.
        if (mArdiscoveryService != null) {

            // Signal UI that conn is searching for drone
            onDroneConnectionStateChange(PUFDroneControllerApi.PUFDroneConnectionListener.STATE_SEARCHING, null);

            Log.d(TAG, "startDiscovery");
            registerReceivers();
            mArdiscoveryService.start();
        } else {
            // discovery service is not yet bound, so bind it first
            initDiscoveryService();
        }
    }

    private void registerReceivers() {
        // Removing the old receiver first keeps repeated starts from stacking receivers.
        unregisterReceivers();
        mArdiscoveryServicesDevicesListUpdatedReceiver = new ARDiscoveryServicesDevicesListUpdatedReceiver(this);

        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(mContext.getApplicationContext());
        localBroadcastMgr.registerReceiver(mArdiscoveryServicesDevicesListUpdatedReceiver,
                new IntentFilter(ARDiscoveryService.kARDiscoveryServiceNotificationServicesDevicesListUpdated));
    }

    /**
     * Interface implementation
     * */
    @Override
    public void onServicesDevicesListUpdated() {
        Log.d(TAG, "onServicesDevicesListUpdated ...");

        // Read once: close may clear the field on its own thread.
        ARDiscoveryService service = mArdiscoveryService;
        if (service != null) {

            List<ARDiscoveryDeviceService> deviceList = service.getDeviceServicesArray();
            for (ARDiscoveryDeviceService device : deviceList) {
                Log.d(TAG, "Device found: "+ device.getName());
            }

            // Only the first device is used even when several are listed; the others are only
            // logged.
            if (deviceList.size() > 0) {
                createDiscoveryDevice(deviceList.get(0));
            } else {
                Log.w(TAG, "onServicesDevicesListUpdated: No devices were found!");
            }
        } else {
            Log.e(TAG, "onServicesDevicesListUpdated: mArdiscoveryService is null");
        }
    }

    private ARDiscoveryDevice createDiscoveryDevice(ARDiscoveryDeviceService service) {
        ARDiscoveryDevice device = null;

        ARDISCOVERY_PRODUCT_ENUM product = ARDiscoveryService.getProductFromProductID(service.getProductID());

        // Any other product is skipped, nothing is reported and null is returned.
        if (ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP.equals(product)
            || ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_JS.equals(product)) {

            // Drone or jumping found
            // Signal UI that it is found
            if (mConnectionListener != null) {
                mConnectionListener.onDroneConnectionStateChange(PUFDroneConnectionListener.STATE_FOUND,null);
            }

            try {
                device = new ARDiscoveryDevice();
                // The cast requires a network service; the device is set up for Wifi only.
                ARDiscoveryDeviceNetService netDeviceService = (ARDiscoveryDeviceNetService) service.getDevice();

                Log.i(TAG, "Init Wifi, name: " + netDeviceService.getName() +
                        ", IP: " + netDeviceService.getIp() + ", Port: " + netDeviceService.getPort());

                device.initWifi(product, netDeviceService.getName(),
                        netDeviceService.getIp(), netDeviceService.getPort());
                createDeviceController(device, product, service);
            } catch (ARDiscoveryException e) {
                // When initWifi fails, only the error is logged and no CONNECTED report follows.
                e.printStackTrace();
                Log.e(TAG, "Error: " + e.getError());
            }
        }

        return device;
    }

    protected void createDeviceController(
            ARDiscoveryDevice discoveryDevice,
            ARDISCOVERY_PRODUCT_ENUM product,
            ARDiscoveryDeviceService discoveryDeviceService) {

        if(ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_POWER_UP.equals(product)) {
            mDroneApi = PUFDroneController.getInstance(mContext);
        }

        if (mDroneApi != null) {
            Log.d(TAG, "Drone controller created.");
            mDroneApi.prepare(discoveryDevice, discoveryDeviceService);

            // Without a listener, prepare still runs, but CONNECTED is not reported and the
            // controller's listener is not set.
            if (mConnectionListener != null) {
                // Report the connection
                onDroneConnectionStateChange(PUFDroneConnectionListener.STATE_CONNECTED, mDroneApi);
                // From here on, the controller's own state changes come to this object and are
                // forwarded.
                mDroneApi.setConnectionListener(this);
            }
        }
    }

    private void unregisterReceivers() {

        // The null check lets this run any number of times.
        if (mArdiscoveryServicesDevicesListUpdatedReceiver != null) {
            LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(mContext.getApplicationContext());
            localBroadcastMgr.unregisterReceiver(mArdiscoveryServicesDevicesListUpdatedReceiver);
            mArdiscoveryServicesDevicesListUpdatedReceiver = null;
        }
    }

    public void setConnectionListener(
            PUFDroneControllerApi.PUFDroneConnectionListener mConnectionListener) {
        this.mConnectionListener = mConnectionListener;
    }

    /*
    * Interface implementation
    *
    * */
    @Override
    public void onDroneConnectionStateChange(int connectionState, PUFDroneControllerApi controller) {
        if (mConnectionListener != null) {
            mConnectionListener.onDroneConnectionStateChange(connectionState, controller);
        }
    }

    public PUFDroneControllerApi getApi() {
        return mDroneApi;
    }

    /**
     * The callback runs on the new thread when a service or bind exists, otherwise on the caller's
     * thread.
     */
    public void close(final OnCloseCallback callback) {
        // A bind still pending is undone too. With nothing bound the callback is invoked at once.
        if (mArdiscoveryService != null || isServiceBound) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopDiscoveryService(callback);
                }
            }).start();
        } else if (callback != null) {
            callback.onClose();
        }
    }

    // Synchronized: two closes in a row (a drone stopping, then the screen's teardown) must not
    // both unbind.
    synchronized void stopDiscoveryService(OnCloseCallback callback) {

        if(mArdiscoveryService != null) {

            // Discovery is stopped before the unbind.
            mArdiscoveryService.stop();
        }
        if(isServiceBound) {
            mContext.getApplicationContext().unbindService(mArdiscoveryServiceConnection);
            isServiceBound = false;
        }
        // Cleared even without a bind, so the next startDiscovery binds again.
        mArdiscoveryService = null;
        // Unbinding does not call onServiceDisconnected, so the receiver is dropped here.
        unregisterReceivers();

        // Runs while the lock is held, so a callback that restarts discovery does so inside this
        // method.
        if(callback != null) callback.onClose();
    }

    public interface OnCloseCallback{
        void onClose();
    }
}
