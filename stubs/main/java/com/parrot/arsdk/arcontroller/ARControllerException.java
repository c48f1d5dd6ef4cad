/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARControllerException): thrown when a
   device controller cannot be made. */
package com.parrot.arsdk.arcontroller;

public class ARControllerException extends Exception {

    private final ARCONTROLLER_ERROR_ENUM error;

    public ARControllerException(ARCONTROLLER_ERROR_ENUM error) {
        super("ARController error: " + error);
        this.error = error;
    }

    public ARCONTROLLER_ERROR_ENUM getError() {
        return error;
    }
}
