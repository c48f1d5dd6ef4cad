/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM):
   how to select the WiFi channel. As in the SDK, toString() gives the value's
   description and getFromValue gives UNKNOWN_ENUM_VALUE for an unknown number. */
package com.parrot.arsdk.arcommands;

public enum ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM {
    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_AUTO(0, "Auto selection"),
    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_MANUAL(1, "Manual selection"),
    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_UNKNOWN_ENUM_VALUE(Integer.MIN_VALUE, "Dummy value for all unknown cases");

    private final int value;
    private final String comment;

    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM(int value, String comment) {
        this.value = value;
        this.comment = comment;
    }

    public int getValue() {
        return value;
    }

    public static ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM getFromValue(int value) {
        for (ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_UNKNOWN_ENUM_VALUE;
    }

    @Override
    public String toString() {
        return comment;
    }
}
