/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARCONTROLLER_ERROR_ENUM): the result
   of a device controller call. */
package com.parrot.arsdk.arcontroller;

public enum ARCONTROLLER_ERROR_ENUM {
    ARCONTROLLER_OK(0),
    ARCONTROLLER_ERROR(-1),
    ARCONTROLLER_ERROR_BAD_PARAMETER(-2),
    ARCONTROLLER_ERROR_INIT(-3);

    private final int value;

    ARCONTROLLER_ERROR_ENUM(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
