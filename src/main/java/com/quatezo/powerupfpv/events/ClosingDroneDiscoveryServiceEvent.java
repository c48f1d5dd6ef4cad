package com.quatezo.powerupfpv.events;

/**
 * Event to close the drone discovery service
 */
public class ClosingDroneDiscoveryServiceEvent {

    /**
     * Carries no data. Subscribers react to the event type alone.
     */
    public ClosingDroneDiscoveryServiceEvent(){

    }
}
