/*
 * Drives a Joystick view under Robolectric with synthetic touches and checks two outputs: the 40 x
 * 40 child's translation from its centred spot, and the listener calls recorded as strings. make
 * builds, measures and lays out a fresh joystick from attribute strings, so it must run before
 * touch or assertChildAt in each test. Touch coordinates are in the joystick's own space, so with
 * a 200 px width the centre is (100, 100).
 */
package com.velderel.bugstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A 200 x 200 joystick, centre (100, 100), radius 80, with a 40 x 40 child. */
@RunWith(RobolectricTestRunner.class)
public class JoystickTest {
    private static final int RADIUS = 80;
    /**
     * Every make call in a test appends to this list and none clears it, so a second make keeps
     * the first joystick's events. JUnit creates a new instance for each test, so the list starts
     * empty.
     */
    private final List<String> events = new ArrayList<>();
    private Joystick joystick;
    private View child;

    private void make(String constraint, boolean shouldLock, boolean startOnFirstTouch, boolean forceSquare, int width) {
        joystick = new Joystick(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(com.quatezo.powerupfpv.R.attr.motion_constraint, constraint)
                .addAttribute(com.quatezo.powerupfpv.R.attr.radius, RADIUS + "px")
                .addAttribute(com.quatezo.powerupfpv.R.attr.should_lock, String.valueOf(shouldLock))
                .addAttribute(com.quatezo.powerupfpv.R.attr.start_on_first_touch, String.valueOf(startOnFirstTouch))
                .addAttribute(com.quatezo.powerupfpv.R.attr.force_square, String.valueOf(forceSquare))
                .build());
        child = new View(RuntimeEnvironment.getApplication());
        joystick.addView(child, new FrameLayout.LayoutParams(40, 40, Gravity.CENTER));
        joystick.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // Laying out at (0, 0) puts the centre at (width / 2, 100), in the same coordinates that
        // touch uses.
        joystick.layout(0, 0, joystick.getMeasuredWidth(), joystick.getMeasuredHeight());
        joystick.addJoystickListener(new JoystickListener() {
            @Override
            public void onDown() {
                events.add("down");
            }

            @Override
            public void onDrag(float degrees, float offset) {
                // Adding 0f turns a -0.0 angle into +0.0, so a drag straight to the right prints
                // "drag 0" rather than "drag -0".
                events.add(String.format(Locale.ROOT, "drag %.0f %.2f", degrees + 0f, offset));
            }

            @Override
            public void onUp() {
                events.add("up");
            }
        });
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        joystick.dispatchTouchEvent(event);
        event.recycle();
    }

    private void assertChildAt(float x, float y) {
        assertEquals(x, child.getTranslationX(), 0.01f);
        assertEquals(y, child.getTranslationY(), 0.01f);
    }

    @Test
    public void childFollowsTheTouchWithinTheRadiusAndSettlesBackOnRelease() {
        make("None", false, true, false, 200);
        // (100, 60) is 40 px above the centre, half the 80 px radius, so the offset is 0.50 and
        // the angle is 90: up counts as positive.
        touch(MotionEvent.ACTION_DOWN, 100, 60);
        assertChildAt(0, -40);
        // A point 300 px to the right lies outside the radius, so the child stops at 80 px and the
        // offset caps at 1.00.
        touch(MotionEvent.ACTION_MOVE, 400, 100);
        assertChildAt(RADIUS, 0);
        touch(MotionEvent.ACTION_MOVE, 0, 200);
        // (0, 200) is 100 px left of and 100 px below the centre, which is -135 degrees; clamped
        // to the radius, that is 80 / √2 ≈ 56.57 px on each axis.
        assertChildAt(-RADIUS / (float) Math.sqrt(2), RADIUS / (float) Math.sqrt(2));
        touch(MotionEvent.ACTION_UP, 0, 200);
        assertEquals(List.of("down", "drag 90 0.50", "drag 0 1.00", "drag -135 1.00", "up"), events);

        // The return to the centre is asserted only after the main looper has been advanced by a
        // second, so it does not happen within the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertChildAt(0, 0);
    }

    @Test
    public void motionConstraintKeepsTheChildOnItsAxis() {
        make("Vertical", false, true, false, 200);
        // The offset from the centre is (70, 30); the vertical constraint keeps only the 30 px of
        // y.
        touch(MotionEvent.ACTION_DOWN, 170, 130);
        assertChildAt(0, 30);
        touch(MotionEvent.ACTION_UP, 170, 130);

        make("Horizontal", false, true, false, 200);
        // The offset is (-50, -80); only the x part remains.
        touch(MotionEvent.ACTION_DOWN, 50, 20);
        assertChildAt(-50, 0);
    }

    @Test
    public void shouldLockKeepsTheFirstDirectionUntilRelease() {
        make("None", true, true, false, 200);
        // The first offset, (30, 10), is mostly horizontal, so the later (30, 70) still moves the
        // child only along x.
        touch(MotionEvent.ACTION_DOWN, 130, 110);
        touch(MotionEvent.ACTION_MOVE, 130, 170);
        assertChildAt(30, 0);
        touch(MotionEvent.ACTION_UP, 130, 170);
        // Releasing clears the lock, so a new press straight down reaches (0, 70).
        touch(MotionEvent.ACTION_DOWN, 100, 170);
        assertChildAt(0, 70);

        // A first move across the constrained axis locks the child in place.
        make("Horizontal", true, true, false, 200);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        touch(MotionEvent.ACTION_MOVE, 160, 150);
        assertChildAt(0, 0);
    }

    @Test
    public void withoutStartOnFirstTouchTheDragWaitsForTheSlop() {
        make("None", false, false, false, 200);
        int slop = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledTouchSlop();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move of exactly the slop does not start the drag, and even the down event is held
        // back.
        touch(MotionEvent.ACTION_MOVE, 100 + slop, 100);
        assertChildAt(0, 0);
        assertEquals(List.of(), events);
        touch(MotionEvent.ACTION_MOVE, 120 + slop, 100);
        // Once the move passes the slop, the child takes the full offset from the centre, not just
        // the distance beyond the slop, and only then is "down" reported.
        assertChildAt(20 + slop, 0);
        assertEquals("down", events.get(0));
        // A tap moves nothing and reports nothing.
        touch(MotionEvent.ACTION_UP, 120 + slop, 100);
        events.clear();
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_UP, 150, 150);
        assertEquals(List.of(), events);
    }

    @Test
    public void disabledJoystickIgnoresTouchesAndForceSquareSquaresIt() {
        make("None", false, true, true, 300);
        // With forceSquare on, the exact 300 px width is cut to the 200 px height.
        assertEquals(200, joystick.getMeasuredWidth());
        joystick.setEnabled(false);
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        assertChildAt(0, 0);
        assertFalse(events.contains("down"));
    }
}
