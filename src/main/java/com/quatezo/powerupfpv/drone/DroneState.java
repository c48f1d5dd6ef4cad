/*
 * Process-wide singleton holding three int states: controls, connection and buzzer. Each has its
 * allowed values as constants and an @IntDef annotation. The fields start at NOT_BUZZING, LOCKED
 * and NOT_INITIATED.
 */
package com.quatezo.powerupfpv.drone;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DroneState {

    private int buzzing = NOT_BUZZING;
    private int controls = LOCKED;
    private int connection = NOT_INITIATED;
    private static DroneState instance;

    public static DroneState get() {
        if (instance == null) {
            instance = new DroneState();
        }
        return instance;
    }

    private DroneState() {
    }

    public static final int NOT_INITIATED = 0;
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;

    @IntDef({
            NOT_INITIATED,
            CONNECTED,
            DISCONNECTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionState{}

    public static final int LOCKED = 0;
    public static final int UNLOCKED = 1;

    @IntDef({
            LOCKED,
            UNLOCKED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControlsState{}

    /**
     * BUZZING is 0, so an int left at its default would read as buzzing; the field is set to
     * NOT_BUZZING explicitly.
     */
    public static final int NOT_BUZZING = 1;
    public static final int BUZZING = 0;
    public static final int BUZZ_ON_SENT = 2;
    public static final int BUZZ_OFF_SENT = 3;

    @IntDef({
            NOT_BUZZING, BUZZ_ON_SENT, BUZZ_OFF_SENT, BUZZING,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BuzzingState{}

}
