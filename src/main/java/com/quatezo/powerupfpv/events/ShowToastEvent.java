package com.quatezo.powerupfpv.events;

/**
 * Asks the settings screen to show a toast with the given message.
 */
public class ShowToastEvent {
    private String message;

    public ShowToastEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
