/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceNetService): a
   device reached over WiFi, by its name, IP address and discovery port. */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryDeviceNetService {

    private final String name;
    private final String ip;
    private final int port;

    public ARDiscoveryDeviceNetService(String name, String ip, int port) {
        this.name = name;
        this.ip = ip;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
