/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDiscoveryDevice): a device to make an
   ARDeviceController for, set up with how to reach it (initWifi). */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryDevice {

    private ARDISCOVERY_PRODUCT_ENUM product;
    private String name;
    private String address;
    private int port;

    public ARDiscoveryDevice() throws ARDiscoveryException {
    }

    /** Throws for an unknown product, a missing address or a port out of range. */
    public void initWifi(ARDISCOVERY_PRODUCT_ENUM product, String name, String address, int port) throws ARDiscoveryException {
        if (product == null || product == ARDISCOVERY_PRODUCT_ENUM.ARDISCOVERY_PRODUCT_MAX
                || address == null || port <= 0 || port > 65535) {
            throw new ARDiscoveryException(ARDISCOVERY_ERROR_ENUM.ARDISCOVERY_ERROR_BAD_PARAMETER);
        }
        this.product = product;
        this.name = name;
        this.address = address;
        this.port = port;
    }

    /** null until initWifi. */
    public ARDISCOVERY_PRODUCT_ENUM getProduct() {
        return product;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
