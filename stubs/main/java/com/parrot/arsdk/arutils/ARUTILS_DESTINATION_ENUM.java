/* Stand-in for the Parrot ARSDK's arutils (com.parrot.arsdk.arutils.ARUTILS_DESTINATION_ENUM): which
   device an FTP session reaches. The app only talks to the drone itself. */
package com.parrot.arsdk.arutils;

public enum ARUTILS_DESTINATION_ENUM {
    ARUTILS_DESTINATION_DRONE
}
