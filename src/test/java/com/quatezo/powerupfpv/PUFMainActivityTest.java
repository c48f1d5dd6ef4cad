/*
 * Drives the joypad screen under Robolectric with a drone connected through DroneTestSupport,
 * sends it built touch events, and reads back the last values the Powerup feature was sent. The
 * first test moves the thrust and roll sticks, double-taps for takeoff, then raises a flying-state
 * event and checks that the roll stick follows a touch beside it and glides back once released.
 * The second test checks that the video projection mesh reaches the frame's top edge. setUp clears
 * singletons before each test, and tearDown winds down any activity that was built and then
 * forgets the drone, so tests share no state.
 */
package com.quatezo.powerupfpv;

import static com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED;
import static com.parrot.arsdk.arcontroller.ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeaturePowerup;
import com.quatezo.powerupfpv.display.PUFGlVideoProjection;
import com.quatezo.powerupfpv.drone.DroneTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.FloatBuffer;
import java.time.Duration;

/** The joypad screen connected to the ARSDK stand-in: its sticks pilot the drone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land")
public class PUFMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PUFMainActivity> controller;
    /**
     * Timestamp of the last built event, in uptime milliseconds; touch and the double-tap gap push
     * it forward so each event comes after the one before.
     */
    private long time;

    @Before
    public void setUp() {
        DroneTestSupport.forgetSingletons(app);
    }

    @After
    public void tearDown() {
        // controller stays null when a test never builds the activity, as in the mesh test.
        if (controller != null) controller.pause().stop().destroy();
        DroneTestSupport.forgetDrone(app, null);
    }

    @Test
    public void sticksSendThrustAndRollAndFollowTheTouchOnceFlying() throws InterruptedException {
        ARDeviceController device = DroneTestSupport.connectDrone(app);
        controller = Robolectric.buildActivity(PUFMainActivity.class).setup();
        // Runs the work posted while the activity was set up, so the connection flag is settled
        // before it is read.
        idle();
        PUFMainActivity activity = controller.get();
        assertTrue(PUFMainActivity.isConnected);
        ARFeaturePowerup drone = device.getFeaturePowerup();
        // Stick radius in pixels: a move of one radius sideways gives full roll, and a move of two
        // radii up takes the thrust thumb from its resting point to full.
        float radius = activity.getResources().getDimension(R.dimen.joypad_stick_radius);

        // The thrust thumb rests at the bottom of its track: 0; at the top: full; released, it
        // settles in the middle, which is 72 % after Utils.translateUiThrust.
        float[] thumb = centre(activity.findViewById(R.id.thrust_stick_thumb));
        touch(activity, MotionEvent.ACTION_DOWN, thumb[0], thumb[1]);
        assertEquals(0, sent(drone, "setPilotingPCMDThrottle"));
        touch(activity, MotionEvent.ACTION_MOVE, thumb[0], thumb[1] - 2 * radius);
        assertEquals(100, sent(drone, "setPilotingPCMDThrottle"));
        touch(activity, MotionEvent.ACTION_UP, thumb[0], thumb[1] - 2 * radius);
        assertEquals(72, sent(drone, "setPilotingPCMDThrottle"));

        // Full right roll is the roll limit (30).
        thumb = centre(activity.findViewById(R.id.roll_stick_thumb));
        touch(activity, MotionEvent.ACTION_DOWN, thumb[0], thumb[1]);
        touch(activity, MotionEvent.ACTION_MOVE, thumb[0] + radius, thumb[1]);
        assertEquals(30, sent(drone, "setPilotingPCMDRoll"));
        touch(activity, MotionEvent.ACTION_UP, thumb[0] + radius, thumb[1]);
        // Releasing the roll stick recentres it, so roll is sent back as 0.
        assertEquals(0, sent(drone, "setPilotingPCMDRoll"));

        // A double tap asks for a throw-to-fly takeoff.
        float[] area = centre(activity.doubleClickArea);
        touch(activity, MotionEvent.ACTION_DOWN, area[0], area[1]);
        touch(activity, MotionEvent.ACTION_UP, area[0], area[1]);
        // Opens a 100 ms gap before the second tap, on top of the 10 ms that touch adds per event,
        // so the two taps count as a double tap.
        time += 100;
        touch(activity, MotionEvent.ACTION_DOWN, area[0], area[1]);
        touch(activity, MotionEvent.ACTION_UP, area[0], area[1]);
        assertEquals(1, sent(drone, "sendPilotingUserTakeOff"));

        // Flying, the roll stick jumps under a touch beside it and returns when released.
        DroneTestSupport.receive(device, ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE, 2);
        // The main button is enabled once the flying-state event has been taken in.
        assertTrue(activity.mainButton.isEnabled());
        float[] restingStick = centre(activity.rollStick);
        // A point 20 px left of and 80 px above the resting stick's centre, so the touch lands
        // beside the stick and not on it.
        float[] beside = {restingStick[0] - 20, restingStick[1] - 80};
        touch(activity, MotionEvent.ACTION_DOWN, beside[0], beside[1]);
        // The stick's centre has jumped to the touch's height, to within one pixel.
        assertEquals(beside[1], centre(activity.rollStick)[1], 1f);
        // One radius left of the new centre gives full left roll, -30, the mirror of the earlier
        // +30.
        touch(activity, MotionEvent.ACTION_MOVE, beside[0] - radius, beside[1]);
        assertEquals(-30, sent(drone, "setPilotingPCMDRoll"));
        touch(activity, MotionEvent.ACTION_UP, beside[0] - radius, beside[1]);
        assertEquals(0, sent(drone, "setPilotingPCMDRoll"));
        // The frame's reset timer fires on its own thread, then the stick glides back.
        for (int i = 0; i < 100 && Math.abs(centre(activity.rollStick)[1] - restingStick[1]) > 1f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(restingStick[1], centre(activity.rollStick)[1], 1f);

        // Released and touched again at once, it stays under the finger.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            // These events skip touch, so nothing idles between them; the second down follows the
            // up by 10 ms, before any reset can run.
            time += 10;
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, beside[0], beside[1], 0));
        }
        // Ten rounds give 100 ms of real time and 500 ms of looper time in which a pending return
        // could run, yet the stick must still sit under the finger.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(beside[1], centre(activity.rollStick)[1], 1f);
        // Lifts the finger to end the gesture that the last down began.
        touch(activity, MotionEvent.ACTION_UP, beside[0], beside[1]);
    }

    @Test
    public void videoProjectionMeshReachesTheTopOfTheFrame() {
        // The anonymous subclass calls createBuffers and hands back mVertexBuffer, so the mesh is
        // read straight from the buffer it builds.
        FloatBuffer mesh = new PUFGlVideoProjection() {
            FloatBuffer mesh() {
                createBuffers();
                return mVertexBuffer;
            }
        }.mesh();
        float top = -1f;
        // Vertices are packed three floats each, so starting at index 1 and stepping by 3 reads
        // every y; the largest must be 1, the top of the frame.
        for (int i = 1; i < mesh.limit(); i += 3) {
            top = Math.max(top, mesh.get(i));
        }
        assertEquals(1f, top, 1e-5f);
    }

    /**
     * Returns the view's centre in window coordinates, the space dispatchTouchEvent reads; a
     * 100x40 view placed at (10, 20) gives (60, 40).
     */
    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    private void touch(PUFMainActivity activity, int action, float x, float y) {
        // Event times run ahead of the looper's clock, so no long press is due.
        time = Math.max(time, SystemClock.uptimeMillis()) + 10;
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch posted, so the values it sent can be read straight away.
        idle();
    }
}
