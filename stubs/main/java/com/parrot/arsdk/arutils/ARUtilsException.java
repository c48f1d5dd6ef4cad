/* Stand-in for the Parrot ARSDK's arutils (com.parrot.arsdk.arutils.ARUtilsException): an FTP session
   that cannot be set up or an FTP command that fails. */
package com.parrot.arsdk.arutils;

public class ARUtilsException extends Exception {

    public ARUtilsException(String message) {
        super(message);
    }

    public ARUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
