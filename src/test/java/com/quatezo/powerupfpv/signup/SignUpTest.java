/*
 * Drives the sign-up form of IntroActivity under Robolectric against a local MailingListServer,
 * whose base URL reaches the app through the powerupfpv.api.url system property. The server
 * therefore has to run before any activity is built. Each test launches activities through
 * start(), which records their controllers so tearDown can shut them down. fillIn types a name and
 * an email and ticks the terms box. A sign-up is judged on three sides: the server's member map,
 * the signed flag in the POWERUP_XFPV preferences, and which fragment the activity shows.
 */
package com.quatezo.powerupfpv.signup;

import static com.quatezo.powerupfpv.drone.DroneTestSupport.idle;
import static com.quatezo.powerupfpv.intro.IntroActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.intro.IntroActivity;
import com.quatezo.powerupfpv.intro.MainMenuFragment;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import standins.MailingListServer;

/** Sign-up from the launcher against the local mailing-list server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * One server for the whole class, opened before the first test and closed after the last.
     */
    private static MailingListServer server;
    /**
     * Every activity a test started, in start order; start() appends to it and returns the newest,
     * and tearDown destroys each one.
     */
    private final List<ActivityController<IntroActivity>> intros = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MailingListServer();
        // Points the app at the local server; stopServer clears the property so later test classes
        // do not inherit it.
        System.setProperty("powerupfpv.api.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        System.clearProperty("powerupfpv.api.url");
    }

    @Before
    public void setUp() {
        // Resets the shared drone-support state of the application before each test.
        DroneTestSupport.forgetSingletons(RuntimeEnvironment.getApplication());
        // Swaps the IO scheduler for the immediate one, so work the app subscribes on
        // Schedulers.io() runs synchronously and its results are waiting once idle() drains the
        // main looper; RxJavaHooks.reset() in tearDown undoes this.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        for (ActivityController<IntroActivity> started : intros) {
            // Each controller is paused, stopped and destroyed, and idle() then runs whatever the
            // destruction posted.
            started.pause().stop().destroy();
        }
        idle();
    }

    @Test
    public void signUpIsAcceptedThenARepeatIsRefused() {
        IntroActivity intro = start();
        assertEquals(View.GONE, intro.findViewById(R.id.bottom_toolbar).getVisibility());
        assertTrue(shown(intro) instanceof SignUpFragment);
        // fillIn asserts the button starts disabled, so enabled here means the name, email and
        // ticked terms together unlock it.
        Button signUp = fillIn(intro, "Ada", "ada@example.com");
        assertTrue(signUp.isEnabled());

        signUp.performClick();
        // The request has already run on the immediate scheduler; idle() delivers its result to
        // the UI.
        idle();

        Map<String, JsonObject> members = server.getMembers("489857e799");
        assertEquals(1, members.size());
        JsonObject member = members.get("ada@example.com");
        assertEquals("subscribed", member.get("status").getAsString());
        assertEquals("Ada", member.getAsJsonObject("merge_fields").get("FNAME").getAsString());
        // The signed flag is read through the same preferences file the app writes, named in
        // preferences().
        assertTrue(new SharedPreferencesManager(preferences()).isUserSigned());
        assertTrue(shown(intro) instanceof MainMenuFragment);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.bottom_toolbar).getVisibility());

        // The same address again, from a fresh start: the list refuses it.
        new SharedPreferencesManager(preferences()).setUserSigned(false);
        // With the flag cleared, a new activity opens on the sign-up form again; the first
        // activity stays in intros until tearDown.
        IntroActivity again = start();
        // Differs from the first address only in letter case, yet it is refused and the member
        // count stays 1, so the address is matched without regard to case.
        signUp = fillIn(again, "Ada", "ADA@example.com");
        signUp.performClick();
        idle();

        // The refusal shows up as a toast with the HTTP reason phrase, and the form stays usable:
        // the flag stays false, the sign-up fragment stays shown and the button is enabled again.
        assertEquals("Bad Request", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getMembers("489857e799").size());
        assertFalse(new SharedPreferencesManager(preferences()).isUserSigned());
        assertTrue(shown(again) instanceof SignUpFragment);
        assertTrue(signUp.isEnabled());
    }

    @Test
    public void termsAndPrivacyOpenTheBrowserOrTellThereIsNone() {
        IntroActivity intro = start();
        // Makes startActivity fail as on a device when nothing resolves the intent, so the first
        // click has nowhere to go.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        intro.findViewById(R.id.sign_up_terms_label).performClick();
        // No browser is registered yet, so the app shows this toast and starts nothing.
        assertEquals("Opening web link failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.toyshop.example/pages/privacy-policy"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "org.example.browser.Browser";
        // Registers a browser for exactly this URI, so the start succeeds only if the privacy
        // label builds a matching view intent.
        shadowOf(intro.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
        intro.findViewById(R.id.sign_up_privacy_label).performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(browser.getData(), started.getData());
    }

    private IntroActivity start() {
        // setup() runs create, start, resume and visible, so the returned activity is fully laid
        // out.
        intros.add(Robolectric.buildActivity(IntroActivity.class).setup());
        return intros.get(intros.size() - 1).get();
    }

    private static Button fillIn(IntroActivity intro, String name, String email) {
        Button signUp = intro.findViewById(R.id.sign_up_button);
        // The button must be disabled before any field is filled; both callers rely on this check.
        assertFalse(signUp.isEnabled());
        ((EditText) intro.findViewById(R.id.edit_text_sign_up_username)).setText(name);
        ((EditText) intro.findViewById(R.id.edit_text_sign_up_email)).setText(email);
        ((CheckBox) intro.findViewById(R.id.checkbox_accept_terms)).setChecked(true);
        return signUp;
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE);
    }
}
