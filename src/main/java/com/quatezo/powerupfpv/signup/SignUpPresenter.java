/*
 * Drives a sign-up screen reactively: subscribe wires the view's text, focus, checkbox and click
 * streams to view updates, and unsubscribe tears them all down. The name and email fields are
 * shown active while they are focused or hold text, and the email warning and the sign-up button
 * follow the current input. A sign-up click sends the latest name and email to the members
 * endpoint off the main thread and handles the result on the main thread. Skipping, or a
 * successful response, marks the user as signed in through the preferences wrapper and posts a
 * SignUpFinishedEvent on the default EventBus. Every subscription goes into one list, so each
 * subscribe call should be matched by an unsubscribe call.
 */
package com.quatezo.powerupfpv.signup;

import android.content.SharedPreferences;

import com.quatezo.powerupfpv.events.SignUpFinishedEvent;
import com.quatezo.powerupfpv.network.RetrofitServiceClient;
import com.quatezo.powerupfpv.network.model.RegistrationData;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignUpPresenter implements SignUpContract.Presenter {
    /**
     * Passed as the first argument of every members request made from a sign-up click.
     */
    private static final String MAIL_CHIMP_KEY = "apikey YOUR_MAILCHIMP_API_KEY";

    private SharedPreferencesManager sharedPreferencesManager;

    /**
     * Collects every subscription made in subscribe. Calling subscribe twice without unsubscribe
     * in between leaves both sets live, so view callbacks fire twice.
     */
    private List<Subscription> disposables = new ArrayList<>();

    public SignUpPresenter(SharedPreferences sharedPreferences) {
        sharedPreferencesManager = new SharedPreferencesManager(sharedPreferences);
    }

    @Override
    public void subscribe(SignUpContract.View view) {
        // combineLatest emits only after both streams have emitted at least once. Empty text
        // without focus gives inactive, while any text or focus gives active.
        disposables.add(Observable.combineLatest(view.nameInputStream(), view.nameFocusedStream(), (name, isFocused) -> name.length() != 0 || isFocused)
                .subscribe(
                        isActive -> {
                            if (isActive) {
                                view.setNameFieldActive();
                            } else {
                                view.setNameFieldInactive();
                            }
                        },
                        throwable -> view.showError(throwable.getMessage())));

        disposables.add(Observable.combineLatest(view.emailInputStream(), view.emailFocusedStream(), (email, isFocused) -> email.length() != 0 || isFocused)
                .subscribe(
                        isActive -> {
                            if (isActive) {
                                view.setEmailFieldActive();
                            } else {
                                view.setEmailFieldInactive();
                            }
                        },
                        throwable -> view.showError(throwable.getMessage())));

        // An empty field gives false, so the warning appears only for non-empty text that fails
        // the email check.
        disposables.add(view.emailInputStream()
                .map(charSequence -> charSequence.length() != 0 && !TextUtils.isValidEmail(charSequence))
                .subscribe(isWrongEmail -> view.updateEmailFieldWarning(isWrongEmail),
                        throwable -> view.showError(throwable.getMessage())));

        // Recomputed on every change to any of the three streams, so clearing the name or
        // unticking the terms turns the button back off. Nothing is emitted until each stream has
        // emitted once.
        disposables.add(Observable.combineLatest(
                view.nameInputStream(),
                view.emailInputStream(),
                view.acceptTermsStateStream(),
                (name, email, isTermsAccepted) -> {
                    if (name.length() != 0 && email.length() != 0 && TextUtils.isValidEmail(email) && isTermsAccepted) {
                        return true;
                    }
                    return false;
                }).subscribe(isSignUpAllowed -> view.allowSignUp(isSignUpAllowed),
                throwable -> view.showError(throwable.getMessage())));

        disposables.add(view.termsClicksStream()
                .subscribe(o -> view.navigateToTermsOfService(),
                        throwable -> view.showError(throwable.getMessage())));

        disposables.add(view.privacyClicksStream()
                .subscribe(o -> view.navigateToPrivacyPolicy(),
                        throwable -> view.showError(throwable.getMessage())));

        disposables.add(view.skipClicksStream()
                .subscribe(o -> {
                            // Skipping records the same signed-in flag and posts the same event as
                            // a successful sign-up, so the rest of the app treats both the same
                            // way.
                            sharedPreferencesManager.setUserSigned(true);
                            EventBus.getDefault().post(new SignUpFinishedEvent());
                        },
                        throwable -> view.showError(throwable.getMessage())));

        // Each sign-up click takes the latest name and email pair, also when nothing was edited
        // since the last click. A click before both fields have emitted is dropped.
        disposables.add(view.signUpButtonClicksStream()
                .withLatestFrom(Observable.combineLatest(
                        view.nameInputStream(),
                        view.emailInputStream(),
                        (name, email) -> new RegistrationData(name.toString(), email.toString())
                ), (click, registrationData) -> registrationData)
                .doOnNext(registrationData -> view.allowSignUp(false))
                .flatMap(registrationData -> RetrofitServiceClient.getApi()
                        .members(MAIL_CHIMP_KEY, registrationData)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        // A failed request is shown and ends only itself, so later clicks still
                        // sign up.
                        .doOnError(throwable -> {
                            // Turns the button back on, since it was disabled before the request,
                            // so the user can try again.
                            view.allowSignUp(true);
                            view.showError(throwable.getMessage());
                        })
                        .onErrorResumeNext(Observable.empty()))
                .doOnNext(response -> view.allowSignUp(true))
                .subscribe(response -> {
                            // A non-successful HTTP response still reaches this handler rather
                            // than the error one, so the response message is shown here.
                            if (response.isSuccessful()) {
                                // The button was already re-enabled by the doOnNext above. What
                                // actually ends the sign-up flow is setting the flag and posting
                                // the event.
                                view.allowSignUp(true);
                                sharedPreferencesManager.setUserSigned(true);
                                EventBus.getDefault().post(new SignUpFinishedEvent());

                            } else
                                view.showError(response.message());
                        },
                        throwable -> view.showError(throwable.getMessage())));
    }

    @Override
    public void unsubscribe() {
        // Unsubscribing stops all further view callbacks. Clearing the list afterwards lets a
        // later subscribe call start again with an empty list.
        for (Subscription disposable : disposables) {
            disposable.unsubscribe();
        }
        disposables.clear();
    }
}
