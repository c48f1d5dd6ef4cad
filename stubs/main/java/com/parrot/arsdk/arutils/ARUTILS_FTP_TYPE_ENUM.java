/* Stand-in for the Parrot ARSDK's arutils (com.parrot.arsdk.arutils.ARUTILS_FTP_TYPE_ENUM): which of
   the drone's FTP servers a session uses. The app only uses the generic one, which holds the media. */
package com.parrot.arsdk.arutils;

public enum ARUTILS_FTP_TYPE_ENUM {
    ARUTILS_FTP_TYPE_GENERIC
}
