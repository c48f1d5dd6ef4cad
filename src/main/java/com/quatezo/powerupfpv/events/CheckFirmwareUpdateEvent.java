/*
 * Carries a firmware version string, set once at construction, as an event payload.
 */
package com.quatezo.powerupfpv.events;

public class CheckFirmwareUpdateEvent {
    private String firmwareVersion;

    public CheckFirmwareUpdateEvent(String versionToCheck){
        firmwareVersion = versionToCheck;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

}
