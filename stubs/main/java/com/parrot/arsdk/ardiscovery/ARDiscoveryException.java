/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDiscoveryException): a discovered
   device cannot be set up. */
package com.parrot.arsdk.ardiscovery;

public class ARDiscoveryException extends Exception {

    private final ARDISCOVERY_ERROR_ENUM error;

    public ARDiscoveryException(ARDISCOVERY_ERROR_ENUM error) {
        super("ARDiscovery error: " + error);
        this.error = error;
    }

    public ARDISCOVERY_ERROR_ENUM getError() {
        return error;
    }
}
