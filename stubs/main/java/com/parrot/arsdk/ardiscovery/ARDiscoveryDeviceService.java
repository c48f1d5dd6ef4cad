/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService): one
   discovered device, its name, its product id and how to reach it (an ARDiscoveryDeviceNetService
   for a WiFi device). */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryDeviceService {

    private final String name;
    private final Object device;
    private final int productID;

    public ARDiscoveryDeviceService(String name, Object device, int productID) {
        this.name = name;
        this.device = device;
        this.productID = productID;
    }

    public String getName() {
        return name;
    }

    public Object getDevice() {
        return device;
    }

    public int getProductID() {
        return productID;
    }
}
