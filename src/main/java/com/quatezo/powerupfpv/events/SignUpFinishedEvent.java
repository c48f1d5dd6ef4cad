/*
 * Empty marker event; IntroActivity opens the main menu on receiving it.
 */
package com.quatezo.powerupfpv.events;

public class SignUpFinishedEvent {

    public SignUpFinishedEvent(){}

}
