/*
 * Exercises IntroActivity in Robolectric as it opens for a user already marked signed up, driving
 * it by clicks on the toolbar and menu views. Each test writes the signed flag into the
 * POWERUP_XFPV preferences before building the activity, clicks through the click helper and reads
 * the screen through shown, which returns the fragment in fragment_container. Both helpers idle
 * the main looper so that posted fragment transactions have run before anything is checked. setUp
 * clears DroneTestSupport's singletons so state from an earlier test cannot leak in, and each test
 * ends by pausing, stopping and destroying the activity, then idling once more.
 */
package com.quatezo.powerupfpv.intro;

import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.quatezo.powerupfpv.PUFMainActivity;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.video.MediaCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** A later start: the main menu, its buttons and the toolbar tabs. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so neither test depends on the order in which they run.
        DroneTestSupport.forgetSingletons(RuntimeEnvironment.getApplication());
    }

    @Test
    public void laterStartOpensTheMainMenuWithWorkingButtonsAndTabs() {
        // Written before setup() runs onCreate, so the activity sees the user as already signed
        // from its very first step.
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()
                .getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE)).setUserSigned(true);
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.bottom_toolbar).getVisibility());
        // The WiFi check has begun: it asks for the location permission first.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // The cast also acts as a check: the test fails with a ClassCastException if the first
        // screen is not the main menu.
        MainMenuFragment menu = (MainMenuFragment) shown(intro);

        click(intro, R.id.nav_must_do_checklist);
        // A second tap must not stack a second checklist, so the menu still holds exactly one
        // child fragment afterwards.
        click(intro, R.id.nav_must_do_checklist);
        assertEquals(1, menu.getChildFragmentManager().getFragments().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that the later dialog checks see a fresh dialog rather than this one.
        ShadowDialog.getLatestDialog().dismiss();

        // This button starts PUFMainActivity instead of swapping a fragment;
        // getNextStartedActivity takes that intent off Robolectric's queue.
        click(intro, R.id.nav_joypad_button_bot);
        assertEquals(PUFMainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        click(intro, R.id.nav_tutorials);
        // Tutorials and shop both show a web fragment, so the only difference is the URL its
        // WebView was last told to load.
        assertEquals(IntroActivity.TUTORIALS_URL, loadedUrl(shown(intro)));
        assertTinted(intro, R.id.nav_tutorials);

        click(intro, R.id.nav_shop_button);
        assertEquals(IntroActivity.SHOP_URL, loadedUrl(shown(intro)));
        assertTinted(intro, R.id.nav_shop_button);

        click(intro, R.id.nav_media);
        assertTrue(shown(intro) instanceof MediaCenterFragment);
        assertTinted(intro, R.id.nav_media);

        click(intro, R.id.nav_joypad_button);
        assertTrue(shown(intro) instanceof MainMenuFragment);
        assertTinted(intro, R.id.nav_joypad_button);
        // Idling after destroy flushes work the teardown posted, so it cannot run during the next
        // test.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void onlyAFailedPageNotAFailedImageTellsOfNoInternet() {
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()
                .getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE)).setUserSigned(true);
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        click(controller.get(), R.id.nav_tutorials);
        WebView webView = shown(controller.get()).getView().findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Kept so that assertSame can show the image error opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // The error object is null; whether the failure counts as "no internet" depends only on
        // the request being for the main frame.
        client.onReceivedError(webView, request(false), null);
        idle();
        // Still on the tutorials URL: a failed image leaves the page loaded.
        assertEquals(IntroActivity.TUTORIALS_URL, shadowOf(webView).getLastLoadedUrl());
        assertSame(before, ShadowDialog.getLatestDialog());

        client.onReceivedError(webView, request(true), null);
        idle();
        // A failed page is replaced by about:blank and a dialog is shown.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
        idle();
    }

    /** A request of the page itself, or of one of its images. */
    private static WebResourceRequest request(boolean mainFrame) {
        // The handler returns mainFrame for every method, so only calls that return a boolean,
        // such as isForMainFrame, work on this proxy; any call expecting another type fails on the
        // cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    private static void click(IntroActivity intro, int id) {
        intro.findViewById(id).performClick();
        // Idling after the click lets posted fragment transactions and activity starts complete
        // before the caller asserts.
        idle();
    }

    /** The fragment the screen shows once the main looper has run. */
    public static Fragment shown(IntroActivity intro) {
        idle();
        return intro.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String loadedUrl(Fragment fragment) {
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The tab is tinted as selected, every other one as unselected. */
    private static void assertTinted(IntroActivity intro, int selected) {
        // The four tabs of the bottom toolbar; exactly one should carry SELECTED_COLOR and the
        // rest UNSELECTED_COLOR.
        for (int id : new int[]{R.id.nav_joypad_button, R.id.nav_media, R.id.nav_tutorials, R.id.nav_shop_button}) {
            int color = id == selected ? IntroActivity.SELECTED_COLOR : IntroActivity.UNSELECTED_COLOR;
            // The expected filter is built with SRC_ATOP, so the activity has to tint with that
            // same mode as well as the right colour.
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                    ((ImageButton) intro.findViewById(id)).getColorFilter());
        }
    }
}
