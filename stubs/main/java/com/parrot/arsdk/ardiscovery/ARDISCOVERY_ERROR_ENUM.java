/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDISCOVERY_ERROR_ENUM): the error of an
   ARDiscoveryException. */
package com.parrot.arsdk.ardiscovery;

public enum ARDISCOVERY_ERROR_ENUM {
    ARDISCOVERY_OK,
    ARDISCOVERY_ERROR,
    ARDISCOVERY_ERROR_BAD_PARAMETER
}
