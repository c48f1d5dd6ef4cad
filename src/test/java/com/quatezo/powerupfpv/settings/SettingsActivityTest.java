/*
 * Tests SettingsActivity's WiFi, country, channel, advanced and options screens against a drone
 * connected through DroneTestSupport, checking the commands the screens send with each feature's
 * getLastSent. setUp prepares the drone and an FTP server and routes RxJava's computation
 * scheduler to a TestScheduler, so timed work runs only when the test advances clock; tearDown
 * undoes both. Each test opens the activity through open(), which stores it in the activity field
 * that the text, click and shown helpers read. Most tests hold the controller in
 * try-with-resources so it is closed at the end. The row helpers scroll a RecyclerView before
 * reading a holder, because only rows that have been laid out have one.
 */
package com.quatezo.powerupfpv.settings;

import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_2_4GHZ;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_AUTO;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_MANUAL;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL;
import static com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_QUALITY;
import static com.parrot.arsdk.arcontroller.ARFeaturePowerup.*;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.arguments;
import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.views.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.internal.DebouncingOnClickListener;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import standins.DroneFtpServer;

/**
 * SettingsActivity's screens with a drone connected through DroneConnection and the ARSDK
 * stand-in. The graph gets its series but is never drawn (GraphView cannot draw on a plain Canvas).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Virtual time for every computation-scheduler Observable; advanceTimeBy fires the periodic
     * rescans at once, with no real waiting.
     */
    private final TestScheduler clock = new TestScheduler();
    private DroneFtpServer ftp;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
        // Installed before any activity is built, so every computation-scheduled stream the
        // screens create runs on clock.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
    }

    @After
    public void tearDown() {
        // Hooks are reset first, so the next test starts on RxJava's real schedulers even if
        // forgetting the drone fails.
        RxJavaHooks.reset();
        DroneTestSupport.forgetDrone(app, ftp);
    }

    private ActivityController<SettingsActivity> open() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Stored so the helpers below can reach the activity without taking it as an argument.
        activity = controller.get();
        return controller;
    }

    private Object shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static Object[] wifi(ARDeviceController drone) {
        // Returns null when no WiFi selection has been sent yet, which the first test relies on.
        return drone.getFeaturePowerup().getLastSent("sendNetworkSettingsWifiSelection");
    }

    /**
     * Matches the arguments of a manual WiFi selection: type, band, then channel as a byte. For
     * example, manual(6) gives {MANUAL, 2_4GHZ, (byte) 6}. assertArrayEquals compares boxed
     * values, so the channel must be a Byte to equal the one the screen sent.
     */
    private static Object[] manual(int channel) {
        return new Object[]{ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_MANUAL, ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_2_4GHZ, (byte) channel};
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // the list is scrolled and the looper idled first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean checked(RecyclerView list, int position) {
        // A row counts as checked when its check mark view is VISIBLE.
        return row(list, position).findViewById(R.id.item_check_mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void wifiSettingsPickCountryAndChannelAndScanTheAir() {
        ARDeviceController drone = DroneTestSupport.connectDrone(app);
        // Saved before opening so the screen starts in manual mode with France and channel 6. The
        // country is stored in mixed case and shown in capitals.
        Prefs.saveWifiState(app, false);
        Prefs.saveCountrySelection(app, "France");
        Prefs.saveChannelSelection(app, "6");
        try (ActivityController<SettingsActivity> controller = open()) {
            assertEquals("FRANCE", text(R.id.country_name));
            assertEquals("6", text(R.id.channel_number));
            assertTrue(activity.<RadioButton>findViewById(R.id.wifi_manual_state).isChecked());
            assertNull("showing the saved mode sends nothing", wifi(drone));

            // One hump per network of the scan, the stronger one higher, a weak one still
            // showing, and the marker at 6.
            assertNotNull(drone.getFeaturePowerup().getLastSent("sendNetworkWifiScan"));
            ARControllerDictionary scan = new ARControllerDictionary();
            // Each pair is {channel, RSSI}: net3 at -40 and net11 at -90, both on band 0, keyed in
            // the dictionary by their SSID.
            for (int[] network : new int[][]{{3, -40}, {11, -90}}) {
                scan.put("net" + network[0], arguments(ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_SSID, "net" + network[0],
                        ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_RSSI, network[1],
                        ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND, 0,
                        ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_CHANNEL, network[0]));
            }
            drone.receiveCommand(ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED, scan);
            idle();
            List<Series> series = activity.<GraphView>findViewById(R.id.graph).getSeries();
            // Three series: one hump for each of the two networks, plus the marker for the
            // selected channel.
            assertEquals(3, series.size());
            // The order of the two network series is not relied on: the one whose lowest x is
            // below 5 is taken as channel 3's (2.5), and the other as channel 11's.
            Series channel3 = series.get(0).getLowestValueX() < 5 ? series.get(0) : series.get(1);
            Series channel11 = series.get(0) == channel3 ? series.get(1) : series.get(0);
            assertEquals(2.5, channel3.getLowestValueX(), 0.01);
            // -40 is stronger than -90, so channel 3's peak is higher, while the weak channel 11
            // still rises above zero.
            assertTrue(channel3.getHighestValueY() > channel11.getHighestValueY());
            assertTrue(channel11.getHighestValueY() > 0);
            // The third series is the marker, at the saved channel 6.
            assertEquals(6, series.get(2).getLowestValueX(), 0);

            // Automatic dims the manual settings and sends auto; manual sends the saved channel.
            click(R.id.wifi_automatic_state);
            // Only the type is checked; which band and channel go with auto is not pinned down.
            assertEquals(ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_AUTO, wifi(drone)[0]);
            assertTrue(Prefs.isWifiAutomatic(app));
            assertEquals(0.2f, activity.findViewById(R.id.additional_manual_settings).getAlpha(), 0.001);
            assertFalse(activity.findViewById(R.id.country_recycler_view_button).isEnabled());
            click(R.id.wifi_manual_state);
            // Switching back to manual resends the saved channel 6, so the drone never gets a
            // manual selection without a channel.
            assertArrayEquals(manual(6), wifi(drone));
            assertFalse(Prefs.isWifiAutomatic(app));
            assertTrue(activity.findViewById(R.id.channel_recycler_view_button).isEnabled());

            // The country list with the current one checked; a tap saves, shows and sends it.
            click(R.id.country_recycler_view_button);
            RecyclerView countries = activity.findViewById(R.id.country_list_recycler_view);
            // Position 1 holds the saved France and is checked; position 2 is not.
            assertTrue(checked(countries, 1));
            assertFalse(checked(countries, 2));
            // Row 26 is Japan. The tap returns to the WiFi screen, saves the name and sends the
            // two-letter code through the common feature.
            row(countries, 26).performClick();
            idle();
            assertTrue(shown() instanceof WifiSettingsFragment);
            assertEquals("JAPAN", text(R.id.country_name));
            assertEquals("JAPAN", Prefs.getCountrySelection(app));
            assertArrayEquals(new Object[]{"JP"}, drone.getFeatureCommon().getLastSent("sendSettingsCountry"));

            // Japan's 14 channels with the current one checked; a tap saves, shows and sends it.
            click(R.id.channel_recycler_view_button);
            RecyclerView channels = activity.findViewById(R.id.channel_list_recycler_view);
            // Japan offers 14 channels. With 0-based positions, position 5 is the saved channel 6
            // and position 13 is channel 14.
            assertEquals(14, channels.getAdapter().getItemCount());
            assertTrue(checked(channels, 5));
            row(channels, 13).performClick();
            idle();
            assertEquals("14", text(R.id.channel_number));
            assertEquals("14", Prefs.getChannelSelection(app));
            assertArrayEquals(manual(14), wifi(drone));

            // A rescan every 5 s while the screen is started, none after it stops.
            ARDeviceController second = DroneTestSupport.connectDrone(app);
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            assertNotNull(second.getFeaturePowerup().getLastSent("sendNetworkWifiScan"));
            controller.pause().stop();
            ARDeviceController third = DroneTestSupport.connectDrone(app);
            // Twice the 5 s interval passes after stop, and the third controller still gets no
            // scan, so the timer ended with the screen.
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            assertNull(third.getFeaturePowerup().getLastSent("sendNetworkWifiScan"));
        }
    }

    @Test
    public void unknownCountryFromTheDroneFallsBackToEurope() {
        // The drone reports a country, KR, which the screen can name but which has no channel list
        // of its own.
        DroneTestSupport.receive(DroneTestSupport.connectDrone(app), ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED_CODE, "KR");
        // Manual mode, because in automatic mode the channel button is disabled.
        Prefs.saveWifiState(app, false);
        try (ActivityController<SettingsActivity> controller = open()) {
            assertEquals("KOREA, REPUBLIC OF", text(R.id.country_name));
            click(R.id.channel_recycler_view_button);
            // The channel list falls back to 13 channels with position 0 checked, and a toast says
            // the country is unknown.
            assertEquals(ChannelSelectionFragment.UNKNOWN_COUNTRY_MSG, ShadowToast.getTextOfLatestToast());
            RecyclerView channels = activity.findViewById(R.id.channel_list_recycler_view);
            assertEquals(13, channels.getAdapter().getItemCount());
            assertTrue(checked(channels, 0));
        }
    }

    @Test
    public void countryIndexFollowsTheListWithTheInitialOnTop() {
        try (ActivityController<SettingsActivity> controller = open()) {
            click(R.id.country_recycler_view_button);
            RecyclerView countries = activity.findViewById(R.id.country_list_recycler_view);
            RecyclerView index = activity.findViewById(R.id.country_list_sticky_index);
            // The index rows' initials share the header's id, so the header comes from the fragment.
            TextView header = ((CountrySelectionFragment) shown()).textView;
            assertEquals("U", header.getText().toString());
            // One row's height is used as the unit for every scroll, so rows are taken to be of
            // equal height.
            int height = countries.getChildAt(0).getHeight();
            // Rows 4 to 6 are Argentina, Australia, Austria: only the first A shows its initial.
            countries.scrollBy(0, 5 * height);
            idle();
            // The index follows the list pixel for pixel.
            assertEquals(countries.computeVerticalScrollOffset(), index.computeVerticalScrollOffset());
            assertEquals("A", header.getText().toString());
            assertEquals("", ((TextView) row(index, 6)).getText().toString());
            assertEquals("B", ((TextView) row(index, 7)).getText().toString());
            assertEquals(0, header.getTranslationY(), 0);
            // Scrolling the index moves the list too; Canada's C pushes the header's B up.
            index.scrollBy(0, 4 * height + height / 2);
            idle();
            assertEquals(index.computeVerticalScrollOffset(), countries.computeVerticalScrollOffset());
            assertEquals("B", header.getText().toString());
            assertEquals(-height / 2, header.getTranslationY(), 0);
        }
    }

    @Test
    public void advancedSettingsSaveAndSendQualityAndAutoTakeOff() {
        ARDeviceController drone = DroneTestSupport.connectDrone(app);
        try (ActivityController<SettingsActivity> controller = open()) {
            click(R.id.advanced_option_tv);
            assertTrue(shown() instanceof AdvancedSettingsFragment);
            // With nothing saved, the screen starts on performance, with auto take-off disabled.
            assertTrue(activity.<RadioButton>findViewById(R.id.quality_state_performance).isChecked());
            assertEquals(AdvancedSettingsFragment.DISABLED, text(R.id.auto_take_off_state_settings));

            click(R.id.quality_state_quality);
            assertFalse(Prefs.isBestPerformance(app));
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_QUALITY}, drone.getFeaturePowerup().getLastSent("sendVideoSettingsVideoMode"));

            // Turning auto take-off on sends the NORMAL motor mode, and turning it off sends
            // FORCED; each change is saved in Prefs as well.
            click(R.id.auto_take_off_switch);
            assertTrue(Prefs.isThrowToFlyState(app));
            assertEquals(AdvancedSettingsFragment.ENABLED, text(R.id.auto_take_off_state_settings));
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL}, drone.getFeaturePowerup().getLastSent("sendPilotingMotorMode"));
            click(R.id.auto_take_off_switch);
            assertFalse(Prefs.isThrowToFlyState(app));
            assertEquals(AdvancedSettingsFragment.DISABLED, text(R.id.auto_take_off_state_settings));
            assertArrayEquals(new Object[]{ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED}, drone.getFeaturePowerup().getLastSent("sendPilotingMotorMode"));
        }
    }

    @Test
    public void optionsShowVersionsSwapPagesUploadFirmwareAndClose() throws Exception {
        // 2.0.9 is older than the bundled 2.1.0, so the update button starts enabled, labelled
        // UPDATE.
        Prefs.saveFirmwareVersion(app, "2.0.9");
        try (ActivityController<SettingsActivity> controller = open()) {
            assertEquals("Software version: 1.1.0", text(R.id.software_version));
            assertEquals("Firmware version: 2.0.9", text(R.id.firmware_version));
            assertEquals(OptionsFragment.UPDATE, text(R.id.firmware_update));
            assertTrue(activity.findViewById(R.id.wifi_option_tv).isActivated());

            click(R.id.basic_option_tv);
            // Basic is not supported: a toast appears and the WiFi page stays shown and activated.
            assertEquals("Currently not supported", ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof WifiSettingsFragment);
            assertTrue(activity.findViewById(R.id.wifi_option_tv).isActivated());
            click(R.id.advanced_option_tv);
            assertTrue(shown() instanceof AdvancedSettingsFragment);
            assertFalse(activity.findViewById(R.id.wifi_option_tv).isActivated());
            click(R.id.wifi_option_tv);
            assertTrue(shown() instanceof WifiSettingsFragment);
            assertFalse(activity.findViewById(R.id.advanced_option_tv).isActivated());

            // The bundled firmware goes to the FTP server that the firmware setting names.
            View update = activity.findViewById(R.id.firmware_update);
            update.performClick();
            View progress = activity.findViewById(R.id.firmware_update_progressbar);
            // The upload runs off the main thread against a real FTP server, so the looper is
            // idled until the button is disabled and the progress bar is gone.
            DroneTestSupport.idleUntil(() -> !update.isEnabled() && progress.getVisibility() == View.GONE);
            // The server must hold a byte-for-byte copy of the bundled asset, under the same file
            // name at its root.
            assertArrayEquals(app.getAssets().open("firmware/powerup-2.1.0.plf").readAllBytes(), ftp.readFile("/powerup-2.1.0.plf"));
            assertEquals(OptionsFragment.UP_TO_DATE, text(R.id.firmware_update));
            assertEquals("Upload Successful", ShadowToast.getTextOfLatestToast());

            click(R.id.back_button);
            assertTrue(activity.isFinishing());
        }
        // An equal version and a higher one both count as up to date. "10.0.0" sorts before
        // "2.1.0" as text, so this case shows the comparison is by number, part by part.
        for (String installed : new String[]{"2.1.0", "10.0.0"}) {
            Prefs.saveFirmwareVersion(app, installed);
            try (ActivityController<SettingsActivity> controller = open()) {
                assertEquals(OptionsFragment.UP_TO_DATE, text(R.id.firmware_update));
                assertFalse(activity.findViewById(R.id.firmware_update).isEnabled());
            }
        }
    }

    @Test
    public void aSecondTapDuringTheUploadIsIgnoredAndTheUploadEndsAfterTheScreenCloses() throws Exception {
        Prefs.saveFirmwareVersion(app, "2.0.9");
        ActivityController<SettingsActivity> controller = open();
        View update = activity.findViewById(R.id.firmware_update);
        update.performClick();
        // ButterKnife takes one tap per frame; the second comes in a later one.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        update.performClick();
        // Destroyed while the upload may still be running; the upload must still finish and
        // report.
        controller.pause().stop().destroy();
        DroneTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // Leaves time for a second upload, if one had started, to post its own toast before
        // counting.
        Thread.sleep(500);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Upload Successful", ShadowToast.getTextOfLatestToast());
    }
}
