/*
 * Tests SignUpPresenter by subscribing it to FakeView. FakeView's BehaviorSubjects hold the
 * current field values and its PublishSubjects carry taps. Pushing a value with onNext runs the
 * presenter's reaction before the next line, so each test reads at once what the presenter wrote
 * back into the view's fields. A Finished subscriber on the default EventBus counts
 * SignUpFinishedEvent posts. setUp subscribes the presenter and registers the subscriber, and
 * tearDown undoes both, so nothing carries into the next test.
 */
package com.quatezo.powerupfpv.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.events.SignUpFinishedEvent;
import com.quatezo.powerupfpv.network.RetrofitServiceClient;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.utils.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rx.Observable;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/** The presenter's rules, against a view made of subjects. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPresenterTest {
    private final FakeView view = new FakeView();
    private final Finished finished = new Finished();
    /**
     * The same preferences the presenter writes to, so the test can check the signed flag that
     * skip sets.
     */
    private SharedPreferences preferences;
    private SignUpPresenter presenter;

    @Before
    public void setUp() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE);
        presenter = new SignUpPresenter(preferences);
        presenter.subscribe(view);
        EventBus.getDefault().register(finished);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(finished);
        presenter.unsubscribe();
    }

    @Test
    public void emailValidation() {
        // One valid address with a plus tag and a multi-part domain; every bad one lacks a part,
        // has a space or has a doubled @.
        assertTrue(TextUtils.isValidEmail("ada.lovelace+fpv@example.co.uk"));
        for (String bad : new String[]{"", "ada", "ada@", "ada@example", "@example.com", "ada lovelace@example.com", "ada@@example.com"}) {
            assertFalse(bad, TextUtils.isValidEmail(bad));
        }
        // Null is rejected rather than throwing.
        assertFalse(TextUtils.isValidEmail(null));

        // The warning shows for a non-empty, invalid address only.
        assertEquals(Boolean.FALSE, view.warning);
        view.email.onNext("ada@");
        assertEquals(Boolean.TRUE, view.warning);
        view.email.onNext("ada@example.com");
        assertEquals(Boolean.FALSE, view.warning);
        view.email.onNext("");
        assertEquals(Boolean.FALSE, view.warning);
    }

    @Test
    public void fieldsAreActiveWhileHoldingTextOrFocus() {
        // The replayed starting values have already set every field, so FALSE here means "set
        // inactive", not "never set".
        assertEquals(Boolean.FALSE, view.nameActive);
        view.nameFocus.onNext(true);
        assertEquals(Boolean.TRUE, view.nameActive);
        view.name.onNext("Ada");
        // Text alone keeps the field active after it loses focus; only empty text with no focus
        // makes it inactive.
        view.nameFocus.onNext(false);
        assertEquals(Boolean.TRUE, view.nameActive);
        view.name.onNext("");
        assertEquals(Boolean.FALSE, view.nameActive);

        assertEquals(Boolean.FALSE, view.emailActive);
        view.email.onNext("a");
        assertEquals(Boolean.TRUE, view.emailActive);
        view.email.onNext("");
        assertEquals(Boolean.FALSE, view.emailActive);
        view.emailFocus.onNext(true);
        assertEquals(Boolean.TRUE, view.emailActive);
    }

    @Test
    public void signUpNeedsNameValidEmailAndAcceptedTerms() {
        // Sign-up needs all three of a non-empty name, a valid email and ticked terms; each later
        // step breaks one of them and expects FALSE.
        assertEquals(Boolean.FALSE, view.allowed);
        view.name.onNext("Ada");
        view.email.onNext("ada@example.com");
        assertEquals(Boolean.FALSE, view.allowed);
        view.terms.onNext(true);
        assertEquals(Boolean.TRUE, view.allowed);
        view.email.onNext("ada@example");
        assertEquals(Boolean.FALSE, view.allowed);
        view.email.onNext("ada@example.com");
        view.name.onNext("");
        assertEquals(Boolean.FALSE, view.allowed);
        view.name.onNext("Ada");
        view.terms.onNext(false);
        assertEquals(Boolean.FALSE, view.allowed);
    }

    @Test
    public void linksOpenPagesAndSkipFinishesSignedUp() {
        // Void subjects carry null as the value of a tap.
        view.termsClicks.onNext(null);
        view.privacyClicks.onNext(null);
        assertEquals(1, view.termsOpened);
        assertEquals(1, view.privacyOpened);
        assertEquals(0, finished.count);

        view.skipClicks.onNext(null);
        assertEquals(1, finished.count);
        assertTrue(new SharedPreferencesManager(preferences).isUserSigned());
        // Skipping shows no error.
        assertEquals(null, view.error);
    }

    @Test
    public void aNetworkErrorIsShownAndLeavesSignUpWorking() {
        // No server listens on port 1 of this machine.
        ReflectionHelpers.setStaticField(RetrofitServiceClient.class, "api", null);
        System.setProperty("powerupfpv.api.url", "http://127.0.0.1:1/");
        // The IO work runs on the calling thread; idle then delivers whatever the presenter posts
        // back to the main looper.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            view.email.onNext("ada@example.com");
            view.terms.onNext(true);
            // Two rounds show a failure leaves sign-up usable: the second tap still reaches the
            // network and reports, and the button stays allowed.
            for (String name : new String[]{"Ada", "Ada L"}) {
                view.name.onNext(name);
                // Cleared before each tap, so assertNotNull sees only the error from this round.
                view.error = null;
                view.signUpClicks.onNext(null);
                DroneTestSupport.idle();
                assertNotNull(view.error);
                assertEquals(Boolean.TRUE, view.allowed);
            }
        } finally {
            // Restored in finally, so a failed assertion cannot leave the hook, the property or
            // the cached client behind.
            RxJavaHooks.reset();
            System.clearProperty("powerupfpv.api.url");
            ReflectionHelpers.setStaticField(RetrofitServiceClient.class, "api", null);
        }
    }

    public static class Finished {
        int count;

        @Subscribe
        public void onSignUpFinished(SignUpFinishedEvent event) {
            count++;
        }
    }

    /** Streams start as the widgets do: empty texts, no focus, terms unticked. */
    static class FakeView implements SignUpContract.View {
        /**
         * The cast makes create infer BehaviorSubject<CharSequence> rather than
         * BehaviorSubject<String>.
         */
        final BehaviorSubject<CharSequence> name = BehaviorSubject.create((CharSequence) "");
        final BehaviorSubject<CharSequence> email = BehaviorSubject.create((CharSequence) "");
        final BehaviorSubject<Boolean> nameFocus = BehaviorSubject.create(false);
        final BehaviorSubject<Boolean> emailFocus = BehaviorSubject.create(false);
        final BehaviorSubject<Boolean> terms = BehaviorSubject.create(false);
        final PublishSubject<Void> signUpClicks = PublishSubject.create();
        final PublishSubject<Void> termsClicks = PublishSubject.create();
        final PublishSubject<Void> privacyClicks = PublishSubject.create();
        final PublishSubject<Void> skipClicks = PublishSubject.create();
        /**
         * Null until the presenter first calls the matching setter.
         */
        Boolean nameActive, emailActive, warning, allowed;
        String error;
        int termsOpened, privacyOpened;

        @Override public Observable<CharSequence> nameInputStream() { return name; }
        @Override public Observable<Boolean> nameFocusedStream() { return nameFocus; }
        @Override public Observable<CharSequence> emailInputStream() { return email; }
        @Override public Observable<Boolean> emailFocusedStream() { return emailFocus; }
        @Override public Observable<Boolean> acceptTermsStateStream() { return terms; }
        @Override public Observable<Void> signUpButtonClicksStream() { return signUpClicks; }
        @Override public Observable<Void> termsClicksStream() { return termsClicks; }
        @Override public Observable<Void> privacyClicksStream() { return privacyClicks; }
        @Override public Observable<Void> skipClicksStream() { return skipClicks; }
        @Override public void setNameFieldActive() { nameActive = true; }
        @Override public void setNameFieldInactive() { nameActive = false; }
        @Override public void setEmailFieldActive() { emailActive = true; }
        @Override public void setEmailFieldInactive() { emailActive = false; }
        @Override public void updateEmailFieldWarning(boolean warning) { this.warning = warning; }
        @Override public void allowSignUp(boolean allow) { allowed = allow; }
        @Override public void showError(String error) { this.error = error; }
        @Override public void navigateToTermsOfService() { termsOpened++; }
        @Override public void navigateToPrivacyPolicy() { privacyOpened++; }
    }
}
