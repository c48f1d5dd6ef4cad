/*
 * Checks the two piloting mappings in Utils by feeding in inputs and comparing the outputs within
 * a small tolerance. translateUiThrust is probed at both ends, around the break point at 0.1 and
 * past both ends. translateGravitySensorData gets gravity vectors that tilt() builds from pitch
 * and roll angles, and the tests read the thrust, roll and z entries of the returned array.
 */
package com.quatezo.powerupfpv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mappings from the joypad's thrust stick and from the phone's tilt to thrust and roll. */
@RunWith(RobolectricTestRunner.class)
public class UtilsPilotingTest {

    @Test
    public void uiThrustMapsOnTwoSegmentsMeetingAtTheThrustPoint() {
        assertEquals(0f, Utils.translateUiThrust(0f), 1e-5f);
        assertEquals(0.25f, Utils.translateUiThrust(0.05f), 1e-5f);
        // Worked slopes: 0 to 0.1 maps onto 0 to 0.5 (slope 5, so 0.05 gives 0.25), and 0.1 to 1
        // maps onto 0.5 to 1 (0.55 gives 0.5 + 0.45 × 0.5 / 0.9 = 0.75).
        assertEquals(0.5f, Utils.translateUiThrust(0.1f), 1e-5f);
        assertEquals(0.75f, Utils.translateUiThrust(0.55f), 1e-5f);
        assertEquals(1f, Utils.translateUiThrust(1f), 1e-5f);
        // Only the top is clamped.
        assertEquals(1f, Utils.translateUiThrust(1.5f), 1e-5f);
        // Below zero the lower slope carries on unclamped: -0.1 × 5 = -0.5.
        assertEquals(-0.5f, Utils.translateUiThrust(-0.1f), 1e-5f);
    }

    /** Gravity with x = 1 along the reference axis, the pitch and roll given in degrees. */
    private static float[] tilt(double pitchDegrees, double rollDegrees) {
        double x = 1;
        // With x fixed at 1, z = -tan(pitch) and y = tan(roll), so the vector's direction encodes
        // exactly the requested angles.
        float z = (float) (-x * Math.tan(Math.toRadians(pitchDegrees)));
        float y = (float) (x * Math.tan(Math.toRadians(rollDegrees)));
        return Utils.translateGravitySensorData(new float[]{(float) x, y, z});
    }

    @Test
    public void pitchMapsToThrustOnThreeSlopes() {
        assertEquals(0f, tilt(-20, 0)[Utils.INDEX_THRUST], 1e-4f);
        // The sampled points show three slopes: 0.25 per 1.25 degrees just below -12.5, 0.25 per
        // 12.5 degrees from -12.5 to 0 (so -6.25 gives 0.625), and 0.125 per 5 degrees above 0,
        // which puts 12 degrees at or past full thrust; -20 lands on 0.
        assertEquals(0.25f, tilt(-13.75, 0)[Utils.INDEX_THRUST], 1e-4f);
        assertEquals(0.5f, tilt(-12.5, 0)[Utils.INDEX_THRUST], 1e-4f);
        assertEquals(0.625f, tilt(-6.25, 0)[Utils.INDEX_THRUST], 1e-4f);
        assertEquals(0.75f, tilt(0, 0)[Utils.INDEX_THRUST], 1e-4f);
        assertEquals(0.875f, tilt(5, 0)[Utils.INDEX_THRUST], 1e-4f);
        assertEquals(1f, tilt(12, 0)[Utils.INDEX_THRUST], 1e-4f);
        // Upside down (x < 0) the angle is folded back: 180 - 5 degrees reads as 5.
        float[] folded = Utils.translateGravitySensorData(new float[]{-1f, 0f, (float) -Math.tan(Math.toRadians(5))});
        assertEquals(0.875f, folded[Utils.INDEX_THRUST], 1e-4f);
    }

    @Test
    public void rollHasADeadZoneAndSaturates() {
        // Roll of ±4 degrees falls in a dead zone and gives 0, ±10 gives ±0.5 and ±20 gives ±1, so
        // the mapping is symmetric about zero.
        assertEquals(0f, tilt(0, 4)[Utils.INDEX_ROLL], 1e-4f);
        assertEquals(0f, tilt(0, -4)[Utils.INDEX_ROLL], 1e-4f);
        assertEquals(0.5f, tilt(0, 10)[Utils.INDEX_ROLL], 1e-4f);
        assertEquals(-0.5f, tilt(0, -10)[Utils.INDEX_ROLL], 1e-4f);
        assertEquals(1f, tilt(0, 20)[Utils.INDEX_ROLL], 1e-4f);
        assertEquals(-1f, tilt(0, -20)[Utils.INDEX_ROLL], 1e-4f);
        // The z entry is the raw z divided by GRAVITY_MS rather than an angle mapping, so z = 2
        // gives 2 / GRAVITY_MS.
        assertEquals(2f / Utils.GRAVITY_MS, Utils.translateGravitySensorData(new float[]{1f, 0f, 2f})[Utils.INDEX_Z], 1e-6f);
    }
}
