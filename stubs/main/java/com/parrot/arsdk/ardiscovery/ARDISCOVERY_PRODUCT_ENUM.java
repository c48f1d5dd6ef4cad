/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM): the kinds of
   device; ARDISCOVERY_PRODUCT_MAX stands for an unknown product. */
package com.parrot.arsdk.ardiscovery;

public enum ARDISCOVERY_PRODUCT_ENUM {
    ARDISCOVERY_PRODUCT_ARDRONE,
    ARDISCOVERY_PRODUCT_JS,
    ARDISCOVERY_PRODUCT_POWER_UP,
    ARDISCOVERY_PRODUCT_MAX
}
