/*
 * Binds the eight widget fields of a sign-up fragment to views looked up by id in its inflated
 * layout, and clears them again. The constructor assigns every field at once from the source view.
 * unbind nulls the same fields and then drops its own reference to the fragment, so a second
 * unbind throws IllegalStateException instead of running twice.
 */
package com.quatezo.powerupfpv.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class SignUpFragment_ViewBinding<T extends SignUpFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SignUpFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by id and casts it to the given class; the quoted field name
    // identifies the field in the error raised when the view is absent.
    target.editTextSignUpUsername = Utils.findRequiredViewAsType(source, R.id.edit_text_sign_up_username, "field 'editTextSignUpUsername'", EditText.class);
    target.editTextSignUpEmail = Utils.findRequiredViewAsType(source, R.id.edit_text_sign_up_email, "field 'editTextSignUpEmail'", EditText.class);
    target.checkboxAcceptTerms = Utils.findRequiredViewAsType(source, R.id.checkbox_accept_terms, "field 'checkboxAcceptTerms'", CheckBox.class);
    target.emailWarningCross = Utils.findRequiredViewAsType(source, R.id.email_warning_cross, "field 'emailWarningCross'", ImageView.class);
    target.signUpButton = Utils.findRequiredViewAsType(source, R.id.sign_up_button, "field 'signUpButton'", Button.class);
    target.signUpTermsLabel = Utils.findRequiredViewAsType(source, R.id.sign_up_terms_label, "field 'signUpTermsLabel'", TextView.class);
    target.signUpSkipLabel = Utils.findRequiredViewAsType(source, R.id.sign_up_skip_label, "field 'signUpSkipLabel'", TextView.class);
    target.signUpPrivacyLabel = Utils.findRequiredViewAsType(source, R.id.sign_up_privacy_label, "field 'signUpPrivacyLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editTextSignUpUsername = null;
    target.editTextSignUpEmail = null;
    target.checkboxAcceptTerms = null;
    target.emailWarningCross = null;
    target.signUpButton = null;
    target.signUpTermsLabel = null;
    target.signUpSkipLabel = null;
    target.signUpPrivacyLabel = null;

    // Clearing the target last marks this binding as spent, which the null check at the top of
    // unbind relies on.
    this.target = null;
  }
}
