package com.quatezo.powerupfpv.drone;

/**
 * Static piloting settings shared across the app; mutable fields start at the constants and can be
 * changed at run time.
 */
public class PUFPilot {

    public static final float GRAVITY_MS = 9.81f;
    public static final float MAX_HEAD_ANGLE_THRUST_DEFAULT = 20.0f;
    public static final float MAX_HEAD_ANGLE_ROLL_DEFAULT = 20.0f;

    /**
     * RSSI in dBm; the buzzer triggers when the signal drops below this value.
     */
    public static final int BUZZER_MIN_RSSI_TRIGGER = -80;

    // static useful indexes mapped to the arrays
    public static final int INDEX_THRUST = 0;
    public static final int INDEX_ROLL = 1;
    public static final int INDEX_Z = 2;

    /* The static variables here start with the defaults */
    // Minimum wifi RSSI value used to trigger the buzzer
    public static int buzzerMinRssiTrigger = BUZZER_MIN_RSSI_TRIGGER;
    public static final int ROLL_LIMIT_VALUE = 30;
    // Maximum head angle used for thrust control
    public static float maxHeadAngleForThrust = MAX_HEAD_ANGLE_THRUST_DEFAULT;
    // Maximum head angle used for roll control
    public static float maxHeadAngleForRoll = MAX_HEAD_ANGLE_ROLL_DEFAULT;
    // UI thrust point at which thrustValueAtPoint applies
    public static float uiThrustPoint = 0.10f;
    // Thrust value at uiThrustPoint
    public static float thrustValueAtPoint = 0.5f;
    // Limit for the roll movement
    public static int rollLimitValue = ROLL_LIMIT_VALUE;
    // The drone controller api
    public static PUFDroneControllerApi droneController;
}
