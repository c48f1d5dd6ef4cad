/*
 * Opens PUFSettingsActivity's header list and its preference fragments, and CheckActivity, under
 * Robolectric with a drone set up by DroneTestSupport in setUp and forgotten together with its FTP
 * server in tearDown. open builds the settings activity showing the fragment named in the intent
 * and flushes its transaction. tap then finds a preference by key, clicks it, and for an edit text
 * types into its dialog and confirms. Results are read back from PUFPilot's static fields, the
 * default shared preferences and the last command the Powerup feature was sent. idleFrames drains
 * the frames handler threads so that decoded frames reach CheckActivity's image.
 */
package com.quatezo.powerupfpv;

import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_QUALITY;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ImageView;

import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.drone.PUFDroneDiscovery;
import com.quatezo.powerupfpv.drone.PUFPilot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standins.DroneFtpServer;

/**
 * PUFSettingsActivity's headers and preference screens, and CheckActivity's frames, with a drone
 * connected through the discovery and the ARSDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PUFSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Server returned by setUpDrone for this test and handed back to forgetDrone in tearDown.
     */
    private DroneFtpServer ftp;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    private ActivityController<PUFSettingsActivity> open(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity show that fragment directly instead of the
        // header list.
        Intent intent = new Intent(app, PUFSettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<PUFSettingsActivity> controller = Robolectric.buildActivity(PUFSettingsActivity.class, intent).setup();
        // Flushes the fragment commit now, so that tap finds the fragment in the manager.
        controller.get().getFragmentManager().executePendingTransactions();
        return controller;
    }

    /** Taps the preference as a user does, typing text into its dialog for an edit text. */
    private static void tap(ActivityController<PUFSettingsActivity> controller, String key, String text) {
        // Takes the first fragment, the one open just showed.
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager().getFragments().get(0);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // onItemClick at the preference's position follows the same path as a tap on the list
            // row; every preference whose key matches gets clicked.
            if (screen.getPreference(i).getKey().equals(key)) screen.onItemClick(null, null, i, 0);
        }
        // Switches pass null because the click alone toggles them; an edit text gets the typed
        // text, and its dialog's positive button commits it as a user would.
        if (text != null) {
            ((EditTextPreference) fragment.findPreference(key)).getEditText().setText(text);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Runs the work the change posted, such as commands to the drone.
        idle();
    }

    @Test
    public void headersAndFpvScreenSetTheHeadAngles() {
        // try-with-resources closes the controller at the end of the block, before the next
        // activity is built.
        try (ActivityController<PUFSettingsActivity> controller = Robolectric.buildActivity(PUFSettingsActivity.class).setup()) {
            assertNotNull(controller.get().getSupportActionBar());
            // Two headers are listed, with the general screen's fragment first.
            assertEquals(2, controller.get().getListAdapter().getCount());
            assertEquals(PUFSettingsActivity.GeneralPreferenceFragment.class.getName(),
                    ((PreferenceActivity.Header) controller.get().getListAdapter().getItem(0)).fragment);
        }
        try (ActivityController<PUFSettingsActivity> controller = open(PUFSettingsActivity.FpvPreferenceFragment.class)) {
            tap(controller, "max_head_angle_roll", "12.5");
            tap(controller, "max_head_angle_thrust", "30");
            // A delta of 0 requires exactly the float parsed from the typed text.
            assertEquals(12.5f, PUFPilot.maxHeadAngleForRoll, 0);
            assertEquals(30f, PUFPilot.maxHeadAngleForThrust, 0);
        }
    }

    @Test
    public void generalScreenRefusesOutOfRangeValuesAndReachesTheDrone() {
        ARDeviceController drone = DroneTestSupport.connectDrone(app);
        try (ActivityController<PUFSettingsActivity> controller = open(PUFSettingsActivity.GeneralPreferenceFragment.class)) {
            // 0, 101 and an empty text are each refused, so the limit stays at 30; 100 is then
            // taken, so the accepted range includes 100 but not 0 or 101.
            tap(controller, "roll_value_limit", "0");
            tap(controller, "roll_value_limit", "101");
            tap(controller, "roll_value_limit", "");
            assertEquals(30, PUFPilot.rollLimitValue);
            tap(controller, "roll_value_limit", "100");
            assertEquals(100, PUFPilot.rollLimitValue);
            // Likewise -150, 1 and a lone minus are refused and the trigger stays at -80; -149 is
            // taken, so the lower bound lies between -150 and -149.
            tap(controller, "buzzer_rssi_trigger", "-150");
            tap(controller, "buzzer_rssi_trigger", "1");
            tap(controller, "buzzer_rssi_trigger", "-");
            assertEquals(-80, PUFPilot.buzzerMinRssiTrigger);
            tap(controller, "buzzer_rssi_trigger", "-149");
            assertEquals(-149, PUFPilot.buzzerMinRssiTrigger);
            // An accepted value is also stored as a string under the preference's own key.
            assertEquals("-149", android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("buzzer_rssi_trigger", null));

            // The first tap sends the NORMAL motor mode and the second sends FORCED, so each tap
            // flips the switch and sends the matching mode.
            tap(controller, "switch_auto_takeoff", null);
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL}, drone.getFeaturePowerup().getLastSent("sendPilotingMotorMode"));
            tap(controller, "switch_auto_takeoff", null);
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED}, drone.getFeaturePowerup().getLastSent("sendPilotingMotorMode"));
            // Switching VGA on sends the QUALITY video mode.
            tap(controller, "switch_vga_enabled", null);
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_QUALITY}, drone.getFeaturePowerup().getLastSent("sendVideoSettingsVideoMode"));
        }
    }

    /** Lets the controller's frames threads finish what they were sent, then the main looper. */
    private static void idleFrames() {
        // Runs the queued work of every live HandlerThread named "Frames handler", since more than
        // one may exist; idle then runs the main-looper work the decoded frames posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "Frames handler".equals(thread.getName()) && thread.isAlive()) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        idle();
    }

    @Test
    public void checkScreenShowsTheSplashThenTheFirstFrameOnly() throws IOException {
        // The last device controller made before the screen opens, used to prove that opening it
        // makes a new one.
        ARDeviceController before = ARDeviceController.getLastCreated();
        try (ActivityController<CheckActivity> controller = Robolectric.buildActivity(CheckActivity.class).setup()) {
            ImageView image = controller.get().findViewById(R.id.image_view);
            // Until a frame arrives, the image shows the splash drawable.
            assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
            // Lets the connection go through and create its device controller.
            idle();
            ARDeviceController drone = ARDeviceController.getLastCreated();
            assertTrue(before != drone);
            drone.receiveFrame(DroneTestSupport.jpeg(16));
            idleFrames();
            Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertEquals(16, first.getWidth());
            drone.receiveFrame(DroneTestSupport.jpeg(32));
            idleFrames();
            // A later 32-pixel-wide frame leaves the first bitmap in place, so only the first
            // frame is ever shown.
            assertSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
        }
        // Closed, the screen is held by neither the controller nor the discovery.
        assertNull(ReflectionHelpers.getField(PUFDroneController.getInstance(app), "mVideoFrameReceivedListener"));
        assertNull(ReflectionHelpers.getField(PUFDroneDiscovery.getInstance(app), "mConnectionListener"));
    }
}
