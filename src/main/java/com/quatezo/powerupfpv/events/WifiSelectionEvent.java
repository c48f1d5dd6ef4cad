package com.quatezo.powerupfpv.events;

/**
 * Event to summon the WIFI Dialog pop up
 */

public class WifiSelectionEvent {

    /**
     * Carries no data. Subscribers act on the event type alone.
     */
    public WifiSelectionEvent(){

    }
}
