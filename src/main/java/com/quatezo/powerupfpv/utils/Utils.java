/*
 * Converts phone tilt into drone controls and holds small view and connection helpers.
 * translateGravitySensorData measures two angles from a gravity vector and passes them through
 * piecewise-linear maps built from the radian constants, giving a thrust, roll and z triple.
 * translateUiThrust reshapes an on-screen thrust value along a two-segment curve. Several public
 * static fields are mutable and shared by every caller, so changing uiThrustPoint or
 * thrustValueAtPoint alters that curve everywhere.
 */
package com.quatezo.powerupfpv.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.drone.PUFDroneDiscovery;

import java.math.BigDecimal;

public class Utils {
    private static final String TAG= "Utils";

    public static final float GRAVITY_MS  = 9.81f;      // For calculating the raw flight data in g
    public static final double DEGREE_RANGE = 0.4363323129985824;       // 25 degrees
    public static final double TEN_PERCENT_DEGREES_RANGE = -0.21816615649929116;      // -12.5 degrees
    public static final double MIDDLE_PITCH = 0.0;     // 0 degrees
    public static final double MIN_THRUST_ANGLE = -0.2617993877991494;      // -15 degrees
    public static final double MAX_THRUST_ANGLE = 0.17453292519943295;      // 10 degrees
    public static final double MAX_LEFT_ROLL = -0.2617993877991494;         // -15 degrees
    public static final double MAX_RIGHT_ROLL = 0.2617993877991494;         // 15 degrees
    public static final double ROLL_DEAD_ZONE = 0.08726646259971647;        // 5 degrees
    public static final double DEGREE_THRUST_SENSITIVITY_CONST = 0.03490658503988659;        // 2 degrees
    public static final double DEGREE_ROLL_SENSITIVITY_CONST = 0.008726646259971648;      // 0.5 degrees

    public static  float maxHeadAngleForThrust = 20f;
    public static  float maxHeadAngleForRoll = 20f;
    public static final float MAX_HEAD_ANGLE_THRUST_DEFAULT = 20f;
    public static final float MAX_HEAD_ANGLE_ROLL_DEFAULT = 20f;


    public static  int rollLimitValue = 30;
    public static final int ROLL_LIMIT_VALUE = 30;

    /**
     * Positions of thrust, roll and g-scaled z in the array translateGravitySensorData returns.
     */
    public static final int INDEX_THRUST = 0;
    public static final int INDEX_ROLL = 1;
    public static final int INDEX_Z = 2;

    public static int buzzerMinRssiTrigger = -80;
    public static final int BUZZER_MIN_RSSI_TRIGGER = -80;

    /**
     * Knee of the translateUiThrust curve: a UI thrust equal to uiThrustPoint maps to
     * thrustValueAtPoint.
     */
    public static float uiThrustPoint = 0.1f;
    public static float thrustValueAtPoint = 0.5f;

    public static void setViewVisibility(View v, boolean visibility) {
        v.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setViewEnabled(ViewGroup v, boolean enabled) {
        View view;
        // Only direct children change; nested descendants and the group itself keep their state.
        for(int i =0 ; i < v.getChildCount(); ++i) {
            view = v.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    public static float round(float num, int placesAfterDot) {
        // Building the BigDecimal from the printed decimal rounds the digits as shown, e.g.
        // round(2.345f, 2) rounds "2.345" half-up to 2.35, returned as the nearest float; NaN or
        // infinity throws NumberFormatException.
        return new BigDecimal(Float.toString(num)).setScale(placesAfterDot, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static float[] translateGravitySensorData(final float[] sensorData) {
        final float output[] = new float[3];
        // calculate the thrust angle from -PI to PI, sign inverted
        final float angleThrust = -(float)Math.atan2(sensorData[2], sensorData[0]);
        final float absAngleThrust = Math.abs(angleThrust);
        // fold angles beyond PI/2 back so that -PI/2 <= angleThrust <= PI/2
        float angleThrustMapped = absAngleThrust > Math.PI/2 ? (float) ((Math.PI - absAngleThrust) * (angleThrust/absAngleThrust)) : angleThrust;
        // calculate the roll angle from -PI to PI
        final float angleRoll = (float)Math.atan2(sensorData[1], sensorData[0]);

        Log.d(TAG, "translateGravitySensorData: angle thrust = " + angleThrustMapped + " angle roll = " + angleRoll);

        output[INDEX_THRUST] = getThrust(angleThrustMapped); // translate to thrust
        output[INDEX_ROLL] = getRoll(angleRoll); // translate to roll
        output[INDEX_Z] = sensorData[2]/GRAVITY_MS;
        return output;
    }

    /**
     * Below -15 degrees gives 0, above 10 gives 1, and between them three linear pieces meet at
     * 0.5 and 0.75 so the curve is continuous; e.g. -0.1 rad gives 18 * -0.1 / 15.708 + 0.75 =
     * 0.635.
     */
    private static float getThrust(float pitch) { // here all the values are in radians
        float thrust;
        if (pitch < MIN_THRUST_ANGLE) {
            thrust = 0;
        } else if (pitch > MAX_THRUST_ANGLE) {
            thrust = 1;
        } else {
            if (pitch < TEN_PERCENT_DEGREES_RANGE) {
                 thrust = convertToTenPercentThrustPlane(pitch);
            } else if (pitch < MIDDLE_PITCH) {
                 thrust = convertToFirstThrustPlane(pitch);
            } else {
                 thrust = convertToSecondThrustPlane(pitch);
            }
        }
        return thrust;
    }

    /**
     * Within ±5 degrees the output is 0 and beyond ±15 it saturates at ±1; e.g. 0.2 rad gives 18 *
     * 0.2 / PI - 0.5 = 0.646.
     */
    private static float getRoll(float roll) { // here all the values are in radians
        float rollValue;
        if (Math.abs(roll) < ROLL_DEAD_ZONE) {
            rollValue = 0;
        } else if (roll > MAX_RIGHT_ROLL) {
            rollValue = 1;
        } else if (roll < MAX_LEFT_ROLL) {
            rollValue = -1;
        } else {
            if (roll < MIDDLE_PITCH) {
                rollValue = convertToLeftRollPlane(roll);
            } else {
                rollValue = convertToRightRollPlane(roll);
            }
        }
        return rollValue;
    }

    private static float convertToTenPercentThrustPlane(float pitch) {
        /* maps -15..-12.5 degrees linearly to 0..0.5 */
        return (float) (36f * pitch / Math.PI + 3.0);
    }

    private static float convertToFirstThrustPlane(float pitch) {
        /* maps -12.5..0 degrees linearly to 0.5..0.75 (divisor is 5 * PI) */
        return (float) (18f * pitch / 15.707963267948966 + 0.75);
    }

    private static float convertToSecondThrustPlane(float pitch) {
        /* maps 0..10 degrees linearly to 0.75..1 (divisor is 2 * PI) */
        return (float) (9f * pitch / 6.283185307179586 + 0.75);
    }

    private static float convertToLeftRollPlane(float roll) {
        /* maps -15..-5 degrees linearly to -1..0 */
        return (float) (18f * roll / Math.PI + 0.5);
    }

    private static float convertToRightRollPlane(float roll) {
        /* maps 5..15 degrees linearly to 0..1 */
        return (float) (18f * roll / Math.PI - 0.5);
    }

    private static float cropToLimit(float value, float leftLimit, float rightLimit) {
        float result = value;
        // Inverted limits are treated as no limit and the value passes through unchanged.
        if(rightLimit < leftLimit) {
            return result;
        }
        if (value < leftLimit) {
            result = leftLimit;
        } else if (value > rightLimit) {
            result = rightLimit;
        }

        return result;
    }

    /**
     * With the defaults 0.1 and 0.5, an input of 0.05 gives 0.05 * 5 = 0.25 and 0.55 gives 0.5 +
     * (0.5 / 0.9) * 0.45 = 0.75.
     */
    public static float translateUiThrust(float uiThrust) {
        float translatedThrust;
        Log.d(TAG, "translateUiThrust: uiThrust = " + uiThrust);
        if (uiThrust <= uiThrustPoint) {
            float b = thrustValueAtPoint / uiThrustPoint;
            translatedThrust = uiThrust * b;
        } else {
            float b = (1 - thrustValueAtPoint) /
                    (1 - uiThrustPoint);
            translatedThrust = thrustValueAtPoint + b * (uiThrust - uiThrustPoint);
        }

        // Only the top is capped: inputs above 1 clamp to 1, while negative inputs pass through
        // scaled.
        if (translatedThrust > 1) {
            translatedThrust = 1;
        }

        return translatedThrust;
    }

    public static int pxToDp(int px) {
        // Uses the system display density and truncates toward zero, e.g. 100 px at density 2.75
        // gives 36 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {

        // Truncates toward zero, e.g. 189 dp at density 2.75 is 519.75 px, returned as 519.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void destroyWifiConnection(Activity activity, PUFDroneDiscovery.OnCloseCallback callBack){
        // close controller and discovery, then destroy both once discovery has closed
        final PUFDroneController droneController = PUFDroneController.getInstance(activity);
        final PUFDroneDiscovery droneDiscovery = PUFDroneDiscovery.getInstance(activity);
        // The controller closes first, and neither object is destroyed until discovery reports it
        // has closed.
        droneController.close();
        droneDiscovery.close(() -> {
            droneController.destroy();
            droneDiscovery.destroy();
            // The caller's callback is posted to the activity's UI thread whatever thread the
            // close callback runs on; a null callback is allowed.
            if(callBack != null)
                activity.runOnUiThread(callBack::onClose);
        });
    }

    public static int getNumberFromString(CharSequence charSequence) {
        // Integer.valueOf does not trim, so empty text, spaces or a non-integer throw
        // NumberFormatException.
        return Integer.valueOf(charSequence.toString()).intValue();
    }

}
