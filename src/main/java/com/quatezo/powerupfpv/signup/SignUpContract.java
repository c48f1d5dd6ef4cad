/*
 * Defines the two sides of the sign-up screen: a view that exposes name, email, focus, checkbox
 * and click events as Observables and takes display commands back, and a presenter that attaches
 * to a view with subscribe and detaches with unsubscribe.
 */
package com.quatezo.powerupfpv.signup;

import rx.Observable;

public interface SignUpContract {
    interface View {
        Observable<CharSequence> nameInputStream();

        Observable<Boolean> nameFocusedStream();

        Observable<CharSequence> emailInputStream();

        Observable<Boolean> emailFocusedStream();

        Observable<Boolean> acceptTermsStateStream();

        Observable<Void> signUpButtonClicksStream();

        Observable<Void> termsClicksStream();

        Observable<Void> privacyClicksStream();

        Observable<Void> skipClicksStream();

        void setNameFieldActive();

        void setNameFieldInactive();

        void setEmailFieldActive();

        void setEmailFieldInactive();

        void updateEmailFieldWarning(boolean warning);

        void allowSignUp(boolean allow);

        void showError(String error);

        void navigateToTermsOfService();

        void navigateToPrivacyPolicy();
    }

    interface Presenter {
        /**
         * The fragment calls this once its widgets are bound, and calls unsubscribe as its view is
         * destroyed.
         */
        void subscribe(SignUpContract.View view);

        void unsubscribe();
    }
}
