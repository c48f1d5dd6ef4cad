package com.quatezo.powerupfpv.events;

/**
 * LaunchCommand Drone Action event
 */

public class LaunchCommandEvent {

    /**
     * Carries no data. The event type itself is the signal to subscribers.
     */
    public LaunchCommandEvent() {

    }
}
