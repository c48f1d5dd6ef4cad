/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM):
   the motor mode to set. As in the SDK, toString() gives the value's
   description and getFromValue gives UNKNOWN_ENUM_VALUE for an unknown number. */
package com.parrot.arsdk.arcommands;

public enum ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM {
    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL(0, "Normal mode"),
    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED(1, "Forced mode: the motors run without the sensor's consent"),
    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_UNKNOWN_ENUM_VALUE(Integer.MIN_VALUE, "Dummy value for all unknown cases");

    private final int value;
    private final String comment;

    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM(int value, String comment) {
        this.value = value;
        this.comment = comment;
    }

    public int getValue() {
        return value;
    }

    public static ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM getFromValue(int value) {
        for (ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_UNKNOWN_ENUM_VALUE;
    }

    @Override
    public String toString() {
        return comment;
    }
}
