/* Stand-in for the Parrot ARSDK
   (com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver): receives
   ARDiscoveryService's kARDiscoveryServiceNotificationServicesDevicesListUpdated broadcast and tells
   its delegate. */
package com.parrot.arsdk.ardiscovery.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ARDiscoveryServicesDevicesListUpdatedReceiver extends BroadcastReceiver {

    private final ARDiscoveryServicesDevicesListUpdatedReceiverDelegate delegate;

    public ARDiscoveryServicesDevicesListUpdatedReceiver(ARDiscoveryServicesDevicesListUpdatedReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        delegate.onServicesDevicesListUpdated();
    }
}
