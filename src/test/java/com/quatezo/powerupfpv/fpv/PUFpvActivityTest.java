/*
 * Opens PUFpvActivity through start(), which connects a drone, builds the activity and closes the
 * put-phone-in dialog. The tests then drive the screen with timed presses on the GvrView,
 * accelerometer readings through the shadow SensorManager, and flying-state commands. They check
 * what the activity sends on the powerup feature and shows in its views. Time moves only when the
 * main looper is idled for a span, or in one test when a TestScheduler stands in for RxJava's
 * computation scheduler, so delays cost no real waiting. setUp clears singletons and adds the
 * accelerometer before any activity exists. tearDown ends the activity before the drone is dropped
 * and resets the RxJava hooks.
 */
package com.quatezo.powerupfpv.fpv;

import static com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED;
import static com.parrot.arsdk.arcontroller.ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.vr.sdk.base.GvrView;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.sound.BasicSoundEffects;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * The FPV (stereo) and Mogo (mono) screen flying the ARSDK stand-in by tilting the phone. Its package
 * is instrumented so that the tap timing (System.currentTimeMillis) follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land", instrumentedPackages = "com.quatezo.powerupfpv.fpv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PUFpvActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Added to the sensor manager in setUp; every tilt is sent as a reading from this sensor.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ActivityController<PUFpvActivity> controller;
    private PUFpvActivity activity;
    private ARDeviceController drone;

    @Before
    public void setUp() {
        // Clears whatever an earlier test in the sandbox left before the sounds and sensor are set
        // up.
        DroneTestSupport.forgetSingletons(app);
        // PUFMainActivity, which opens this screen, has set up the sounds.
        BasicSoundEffects.get().init(app);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        // Every test calls start, so controller is set; the activity is ended before forgetDrone
        // drops the drone singletons.
        controller.pause().stop().destroy();
        DroneTestSupport.forgetDrone(app, null);
        // Undoes the TestScheduler hook so later tests get RxJava's normal computation scheduler.
        RxJavaHooks.reset();
    }

    @Test
    public void stereoModeFliesByTiltAfterTheUnlockHold() {
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now fire only on advanceTimeBy, as at the landing
        // step below.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        start(0, true);
        GvrView gvrView = activity.findViewById(R.id.gvr_view);
        assertTrue(gvrView.getStereoModeEnabled());
        assertEquals(View.VISIBLE, activity.fpvNavBack.getVisibility());
        assertEquals(View.VISIBLE, activity.buzzBtn.getVisibility());
        assertEquals(View.GONE, activity.mogoBottomView.getVisibility());
        // Ticking "don't show again" stores false here; the Mogo test, which leaves it unticked,
        // reads true.
        assertFalse(new SharedPreferencesManager(app.getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE))
                .getUserPutPhoneInDevicePopup());

        flyingState(0);
        assertEquals(View.VISIBLE, activity.infoMessage.getVisibility());
        assertEquals(app.getString(R.string.message_unlock_fpv), message());
        // A hold of the full unlock time sends a takeoff request with 1 and shows the throw
        // prompt.
        press(PUFpvActivity.UNLOCK_PRESS_TIME);
        assertEquals(1, sent("sendPilotingUserTakeOff"));
        assertEquals("THROW TO FLY", message());
        // Its two sounds were asked for at once; each plays when its own sample has loaded.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(BasicSoundEffects.get(), "soundPool"));
        pool.notifyResourceLoaded(R.raw.video_on, true);
        assertTrue(pool.wasResourcePlayed(R.raw.video_on));

        // The armed state comes twice, and the screen is paused and resumed while armed.
        flyingState(5);
        flyingState(5);
        controller.pause().resume();
        // Two armed states and a pause and resume leave a single accelerometer listener, not one
        // per event.
        assertEquals(1, sensors.getListeners().size());
        // Level: 75 % thrust, no roll. A sudden full roll moves the filtered gravity only 5 %.
        tilt(9.81f, 0f, 0f);
        assertEquals(75, sent("setPilotingPCMDThrottle"));
        assertEquals(0, sent("setPilotingPCMDRoll"));
        // The first reading set the filter state as it came (lowPass with null state). This one
        // moves filtered y to only 0.05 × 9.81 ≈ 0.49, which sends roll 0.
        tilt(0f, 9.81f, 0f);
        assertEquals(0, sent("setPilotingPCMDRoll"));
        for (int i = 0; i < 40; i++) {
            tilt(0f, 9.81f, 0f);
        }
        // After 41 full-roll readings, filtered y is about 9.81 × (1 − 0.95^41) ≈ 9.81 × 0.878 ≈
        // 8.6, and the sent roll is 30.
        assertEquals(30, sent("setPilotingPCMDRoll"));

        // The flying state comes twice too.
        flyingState(2);
        flyingState(2);
        // State 2 means flying, which enables the main button and hides the info message.
        assertTrue(activity.mainButton.isEnabled());
        assertEquals(View.GONE, activity.infoMessage.getVisibility());
        // A short tap takes a photo and relocks nothing; a 2 s one returns home. Flying in time:
        // the throw-to-fly request is not withdrawn.
        press(100);
        assertNotNull(drone.getFeaturePowerup().getLastSent("sendMediaRecordPictureV2"));
        // Eight seconds pass with takeoff still at 1. The Mogo test shows an unthrown takeoff
        // withdrawn after 7 s, so flying in time keeps it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, sent("sendPilotingUserTakeOff"));
        // No motor-mode command was sent, so the short tap did not relock.
        assertNull(drone.getFeaturePowerup().getLastSent("sendPilotingMotorMode"));
        // Returning home is asked for twice.
        press(2000);
        press(2000);
        assertEquals("RETURNING HOME", message());
        // Returning home leaves 0 as the last takeoff argument sent.
        assertEquals(0, sent("sendPilotingUserTakeOff"));

        // Landed, the return-home banner and the flight time stop.
        String flightTime = activity.flightTime.getText().toString();
        flyingState(0);
        // Landing removes the accelerometer listener.
        assertTrue(sensors.getListeners().isEmpty());
        assertFalse(activity.mainButton.isEnabled());
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(app.getString(R.string.message_unlock_fpv), message());
        // Advancing both clocks past any pending banner time brings back the unlock message. The
        // flight time text matches its value before landing, so the timer stopped.
        assertEquals(flightTime, activity.flightTime.getText().toString());
    }

    @Test
    public void aHoldThatEndsBelowTheTouchBoxOrIsCancelledArmsNothing() {
        start(0, true);
        flyingState(0);
        // Lifted below the touch box, or cancelled, before the unlock hold is reached.
        press(300, MotionEvent.ACTION_UP, activity.findViewById(R.id.gvr_view).getHeight() - 10f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(drone.getFeaturePowerup().getLastSent("sendPilotingUserTakeOff"));
        // Cancelled inside the touch box; the 2 s idle after it gives any delayed arm time to
        // fire.
        press(300, MotionEvent.ACTION_CANCEL, 20f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(drone.getFeaturePowerup().getLastSent("sendPilotingUserTakeOff"));
    }

    @Test
    public void mogoModeWithdrawsAnUnthrownTakeoffAndReturnsHome() {
        // Mode 1 is Mogo, and the popup's box is left unticked.
        start(1, false);
        assertFalse(((GvrView) activity.findViewById(R.id.gvr_view)).getStereoModeEnabled());
        assertEquals(View.VISIBLE, activity.mogoBottomView.getVisibility());
        assertEquals(View.GONE, activity.fpvNavBack.getVisibility());
        assertTrue(new SharedPreferencesManager(app.getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE))
                .getUserPutPhoneInDevicePopup());

        flyingState(0);
        // A short tap while locked arms nothing; the unlock hold does.
        press(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(drone.getFeaturePowerup().getLastSent("sendPilotingUserTakeOff"));
        press(PUFpvActivity.UNLOCK_PRESS_TIME);
        flyingState(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Armed but never reaching state 2 within 7 s, the takeoff request is withdrawn by sending
        // 0.
        assertEquals(0, sent("sendPilotingUserTakeOff"));

        flyingState(2);
        activity.mainButton.performClick();
        // Runs the looper so the main button's click leads to its banner.
        idle();
        assertEquals("RETURNING HOME", message());
        activity.findViewById(R.id.buzzer_btn).performClick();
        // The buzzer button sends buzz with 1.
        assertEquals(1, sent("sendSoundsBuzz"));
        // A second return home (ButterKnife takes one click a frame), then landing stops its banner.
        idle();
        activity.mainButton.performClick();
        flyingState(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(app.getString(R.string.message_unlock_fpv), message());
    }

    @Test
    public void batteryAndWifiIconsFollowTheLevelsAndTheBatteryWarningStartsAt30() {
        start(0, true);
        // Each pair is a level and its icon at a band edge: 7 empty, 8–15 bat_7, 16–25 bat_15,
        // 26–50 bat_25, 51–75 bat_50, 76–97 bat_75, 98–100 full, and 101 the plain icon.
        assertIcons(activity::changeBatteryLevel, activity.batteryLevelIcon, new int[][]{{7, R.drawable.ic_bat_empty},
                {8, R.drawable.ic_bat_7}, {15, R.drawable.ic_bat_7}, {16, R.drawable.ic_bat_15}, {25, R.drawable.ic_bat_15},
                {26, R.drawable.ic_bat_25}, {50, R.drawable.ic_bat_25}, {51, R.drawable.ic_bat_50}, {75, R.drawable.ic_bat_50},
                {76, R.drawable.ic_bat_75}, {97, R.drawable.ic_bat_75}, {98, R.drawable.ic_bat_full},
                {100, R.drawable.ic_bat_full}, {101, R.drawable.ic_bat}});
        // The text shows the raw value, even above 100.
        assertEquals("101%", activity.batteryLevelText.getText().toString());
        // RSSI bands: down to -30 full, -31 to -60 level 2, -61 to -80 level 1, -81 none.
        assertIcons(activity::changeWiFiLevel, activity.wifiLevelIcon, new int[][]{{-30, R.drawable.ic_wifi_full},
                {-31, R.drawable.ic_wifi_lv2}, {-60, R.drawable.ic_wifi_lv2}, {-61, R.drawable.ic_wifi_lv1},
                {-80, R.drawable.ic_wifi_lv1}, {-81, R.drawable.ic_wifi_none}});
        assertEquals("-81dBM", activity.wifiLevelText.getText().toString());

        // A warning started at 30 is cancelled above 30, which hides the message; none starts at 31.
        activity.changeBatteryLevel(31);
        // 31 started no warning, so when 80 arrives there is none to cancel and this manually
        // shown message stays visible.
        activity.infoMessage.setVisibility(View.VISIBLE);
        activity.changeBatteryLevel(80);
        assertEquals(View.VISIBLE, activity.infoMessage.getVisibility());
        activity.changeBatteryLevel(30);
        activity.changeBatteryLevel(31);
        // 30 starts a warning, and 31 cancels it, which sets the message INVISIBLE.
        assertEquals(View.INVISIBLE, activity.infoMessage.getVisibility());
    }

    /** Each level given to change shows its drawable in icon. */
    private static void assertIcons(IntConsumer change, ImageView icon, int[][] levels) {
        for (int[] level : levels) {
            change.accept(level[0]);
            // The shadow records which resource id the drawable was built from, so the check does
            // not compare bitmaps.
            assertEquals("level " + level[0], level[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void lowPassMovesFivePercentTowardsEachReadingInPlace() {
        start(0, true);
        float[] first = {10f};
        // With null state the reading array itself is returned and becomes the state.
        assertSame(first, activity.lowPass(first, null));
        float[] state = {0f};
        assertSame(state, activity.lowPass(new float[]{10f}, state));
        assertEquals(0.5f, state[0], 1e-6f);
        activity.lowPass(new float[]{10f}, state);
        // Each call adds 5 % of the gap to the reading: 0 + 0.05 × 10 = 0.5, then 0.5 + 0.05 × 9.5
        // = 0.975, written into the same state array.
        assertEquals(0.975f, state[0], 1e-6f);
    }

    /** Opens the screen as PUFMainActivity's FPV (0) and Mogo (1) buttons do, with the drone connected. */
    private void start(int mode, boolean tickDontShowAgain) {
        // The drone is connected before the activity is built, as it is when PUFMainActivity opens
        // this screen.
        drone = DroneTestSupport.connectDrone(app);
        controller = Robolectric.buildActivity(PUFpvActivity.class,
                new Intent(app, PUFpvActivity.class).putExtra("mode", mode)).setup();
        // Runs work the activity posted while starting, including showing the put-phone-in dialog
        // read next.
        idle();
        activity = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals(app.getString(mode == 1 ? R.string.put_phone_in_mogo : R.string.put_phone_in_cardboard), title.getText().toString());
        // The title's laid-out text height equals the view's height, so no line of it is cut off.
        assertEquals(title.getLayout().getHeight(), title.getHeight());
        ((CheckBox) dialog.findViewById(R.id.dont_show_again_checkbox)).setChecked(tickDontShowAgain);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private void flyingState(int state) {
        DroneTestSupport.receive(drone, ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED,
                ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE, state);
    }

    /** A press of ms milliseconds in the touch box at the top middle of the screen, as a finger gives it. */
    private void press(long ms) {
        press(ms, MotionEvent.ACTION_UP, 20f);
    }

    /** The same press, ended by endAction at endY. */
    private void press(long ms, int endAction, float endY) {
        // uptimeMillis follows the paused looper clock, and idleFor advances it by ms. The down
        // and up events are therefore exactly ms apart, and instrumentation makes
        // System.currentTimeMillis move with it.
        long now = SystemClock.uptimeMillis();
        // Horizontally centred, and y 20 at the top, puts the press inside the touch box.
        float x = activity.findViewById(R.id.gvr_view).getWidth() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, endAction, x, endY, 0));
        idle();
    }

    private void tilt(float x, float y, float z) {
        // Timestamps come from the looper clock, so readings line up with the press and wait
        // times.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    /**
     * Only for commands already sent, since it reads the first argument of the last one.
     */
    private int sent(String command) {
        return DroneTestSupport.sent(drone.getFeaturePowerup(), command);
    }

    private String message() {
        // The message text is infoMessage's second child.
        return ((TextView) activity.infoMessage.getChildAt(1)).getText().toString();
    }
}
