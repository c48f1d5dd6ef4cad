/* Stand-in for the Parrot ARSDK
   (com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiverDelegate):
   told when ARDiscoveryService's device list changed. */
package com.parrot.arsdk.ardiscovery.receivers;

public interface ARDiscoveryServicesDevicesListUpdatedReceiverDelegate {
    void onServicesDevicesListUpdated();
}
