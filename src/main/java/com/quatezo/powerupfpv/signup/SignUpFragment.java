package com.quatezo.powerupfpv.signup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatezo.powerupfpv.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;

/**
 * Sign-Up(Create one) screen fragment.
 * Provides a button to sign up and skip sign up screen.
 * Leads to terms of service(TOS) and privacy pages.
 */


public class SignUpFragment extends Fragment implements SignUpContract.View {

    private static final String PRIVACY_POLICY_PAGE_URL = "https://www.toyshop.example/pages/privacy-policy";
    private static final String TERMS_OF_SERVICE_PAGE_URL = "https://www.toyshop.example/pages/copyright-policy";

    @BindView(R.id.edit_text_sign_up_username)
    EditText editTextSignUpUsername;
    @BindView(R.id.edit_text_sign_up_email)
    EditText editTextSignUpEmail;
    @BindView(R.id.checkbox_accept_terms)
    CheckBox checkboxAcceptTerms;
    @BindView(R.id.email_warning_cross)
    ImageView emailWarningCross;
    @BindView(R.id.sign_up_button)
    Button signUpButton;
    @BindView(R.id.sign_up_terms_label)
    TextView signUpTermsLabel;
    @BindView(R.id.sign_up_skip_label)
    TextView signUpSkipLabel;
    @BindView(R.id.sign_up_privacy_label)
    TextView signUpPrivacyLabel;

    private SignUpContract.Presenter presenter;
    private Unbinder unbinder;

    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The third argument is false because the fragment manager attaches the view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Keep the unbinder, because onDestroyView needs it to clear the bound widget fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built here, after binding, since subscribe immediately asks for the
        // view streams, which read the bound widgets.
        presenter = new SignUpPresenter(
                getContext().getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE)
        );
        // Subscribe only after the presenter exists and all views are bound.
        presenter.subscribe(this);
    }

    /**
     * @return a stream of text changes in the user name field as {@link Observable}.
     */
    @Override
    public Observable<CharSequence> nameInputStream() {
        // Each call returns a new stream on the bound widget, so it must not be called after
        // onDestroyView has cleared the fields.
        return RxTextView.textChanges(editTextSignUpUsername);
    }

    /**
     * @return a stream of user name field focus states to let know which state changed as
     * {@link Observable}. Sends {@code true} when the user focused on this field.
     * and {@code false} otherwise.
     */
    @Override
    public Observable<Boolean> nameFocusedStream() {
        // RxBinding emits the current focus state first on subscription, then every change.
        return RxView.focusChanges(editTextSignUpUsername);
    }

    /**
     * @return a stream of text changes in the user email field as {@link Observable}.
     */
    @Override
    public Observable<CharSequence> emailInputStream() {
        return RxTextView.textChanges(editTextSignUpEmail);
    }

    /**
     * @return a stream of email field focus states to let know which state changed as
     * {@link Observable}. Sends {@code true} when the user focused on this field.
     * and {@code false} otherwise.
     */
    @Override
    public Observable<Boolean> emailFocusedStream() {
        return RxView.focusChanges(editTextSignUpEmail);
    }

    /**
     * @return a stream of accept terms checkbox states to let know which state changed as
     * {@link Observable}. Sends {@code true} when the user accepted them.
     * and {@code false} otherwise.
     */
    @Override
    public Observable<Boolean> acceptTermsStateStream() {
        // The current checked state is emitted on subscription as well, so the presenter starts
        // with the box's initial value.
        return RxCompoundButton.checkedChanges(checkboxAcceptTerms);
    }

    /**
     * @return a stream to let know when a sign up button click occurred,
     * as {@link Observable}.
     */
    @Override
    public Observable<Void> signUpButtonClicksStream() {
        return RxView.clicks(signUpButton);
    }

    /**
     * @return a stream to let know when a TOS button click occurred,
     * as {@link Observable}.
     */
    @Override
    public Observable<Void> termsClicksStream() {
        return RxView.clicks(signUpTermsLabel);
    }

    /**
     * @return a stream to let know when a privacy policy button click occurred,
     * as {@link Observable}.
     */
    @Override
    public Observable<Void> privacyClicksStream() {
        return RxView.clicks(signUpPrivacyLabel);
    }

    /**
     * @return a stream to let know when a skip sign up button click occurred,
     * as {@link Observable}.
     */
    @Override
    public Observable<Void> skipClicksStream() {
        return RxView.clicks(signUpSkipLabel);
    }

    /**
     * Sets active backgrounds to the name field.
     */
    @Override
    public void setNameFieldActive() {
        editTextSignUpUsername.setBackgroundResource(R.drawable.sign_up_edit_text_focused);
    }

    /**
     * Sets inactive backgrounds to the name field.
     */
    @Override
    public void setNameFieldInactive() {
        editTextSignUpUsername.setBackgroundResource(R.drawable.sign_up_edit_text_no_focus);
    }

    /**
     * Sets active backgrounds to the email field.
     */
    @Override
    public void setEmailFieldActive() {
        editTextSignUpEmail.setBackgroundResource(R.drawable.sign_up_edit_text_focused);
    }

    /**
     * Sets inactive backgrounds to the email field.
     */
    @Override
    public void setEmailFieldInactive() {
        editTextSignUpEmail.setBackgroundResource(R.drawable.sign_up_edit_text_no_focus);
    }

    /**
     * Shows an email invalid icon and changes the input text color when the user typed invalid email.
     *
     * @param warning true to show the warning icon and the warning text color,
     *                false to hide the icon and set the input text white.
     */
    @Override
    public void updateEmailFieldWarning(boolean warning) {
        if (warning) {
            // getColor(int) on Resources is deprecated on newer API levels but still returns the
            // color.
            editTextSignUpEmail.setTextColor(getResources().getColor(R.color.colorInputFiledWarning));
            emailWarningCross.setVisibility(View.VISIBLE);
        } else {
            editTextSignUpEmail.setTextColor(getResources().getColor(R.color.colorWhite));
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // the warning toggles.
            emailWarningCross.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Useful to enable/disable the "sign up" button instantly.
     */
    @Override
    public void allowSignUp(boolean allow) {
        signUpButton.setEnabled(allow);
    }

    /**
     * Unbinding nulls every widget field, and any later view callback from the presenter would
     * then hit null fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The presenter is unsubscribed after unbind, so a stream event arriving in between would
        // find null widget fields.
        presenter.unsubscribe();
    }

    /**
     * Shows a toast error with a given message.
     * @param errorMessage a string to show in the toast error.
     */
    @Override
    public void showError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a web browser to navigate the user to the Term Of Service (TOS) page.
     */
    @Override
    public void navigateToTermsOfService() {
        // When no app can handle ACTION_VIEW for the link, startActivity throws
        // ActivityNotFoundException, and a toast is shown instead of crashing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(TERMS_OF_SERVICE_PAGE_URL));
            // FLAG_ACTIVITY_NEW_TASK opens the browser in its own task rather than on top of this
            // app's back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getActivity() returns null when the fragment is detached, which would throw before
            // the catch applies.
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.opening_web_link_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a web browser to navigate the user to the "Privacy Policy" page.
     */
    @Override
    public void navigateToPrivacyPolicy() {
        // Same handling as the terms page: a missing browser ends in a toast, not a crash.
        try {
            Intent privacyIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(PRIVACY_POLICY_PAGE_URL));
            privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(privacyIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.opening_web_link_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
