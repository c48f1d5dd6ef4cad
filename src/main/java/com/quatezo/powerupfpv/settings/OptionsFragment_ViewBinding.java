/*
 * Wires OptionsFragment to its layout. It fills the version, update-button, progress-bar and
 * options fields, and routes taps on the update button, the back button and the three option views
 * to the fragment's methods. unbind reverses both by nulling the fields and removing the click
 * listeners, and it throws if called twice. The options array is built in the order basic,
 * advanced, wifi, which the fragment's options[2] relies on.
 */
package com.quatezo.powerupfpv.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class OptionsFragment_ViewBinding<T extends OptionsFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the click listeners set here.
   */
  private View firmwareUpdateView;
  private View backButtonView;
  private View basicOptionView;
  private View advancedOptionView;
  private View wifiOptionView;

  @UiThread
  public OptionsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.firmwareVersion = Utils.findRequiredViewAsType(source, R.id.firmware_version, "field 'firmwareVersion'", TextView.class);
    target.softwareVersion = Utils.findRequiredViewAsType(source, R.id.software_version, "field 'softwareVersion'", TextView.class);
    // The update view is both a bound field and a click target, so it is found once and then cast.
    // The description names both, for the error that a missing id raises.
    view = Utils.findRequiredView(source, R.id.firmware_update, "field 'firmwareUpdate' and method 'firmwareUpdate'");
    target.firmwareUpdate = Utils.castView(view, R.id.firmware_update, "field 'firmwareUpdate'", TextView.class);
    firmwareUpdateView = view;
    // DebouncingOnClickListener drops a click that comes right after another one, on top of the
    // fragment's own uploading guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.firmwareUpdate();
      }
    });
    target.firmwareProgressBar = Utils.findRequiredViewAsType(source, R.id.firmware_update_progressbar, "field 'firmwareProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonPressed();
      }
    });
    // All three options share optionPressed; the tapped view is passed on so the fragment can
    // switch on its id.
    view = Utils.findRequiredView(source, R.id.basic_option_tv, "method 'optionPressed'");
    basicOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.advanced_option_tv, "method 'optionPressed'");
    advancedOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_option_tv, "method 'optionPressed'");
    wifiOptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionPressed(p0);
      }
    });

    // These lookups return the same views that got listeners above; the array holds them in the
    // fixed order the fragment indexes into.
    target.options = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.basic_option_tv, "field 'options'"),
        Utils.findRequiredView(source, R.id.advanced_option_tv, "field 'options'"),
        Utils.findRequiredView(source, R.id.wifi_option_tv, "field 'options'"));
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.firmwareVersion = null;
    target.softwareVersion = null;
    target.firmwareUpdate = null;
    target.firmwareProgressBar = null;
    target.options = null;

    // Listeners are removed before the references are dropped, so the views no longer call into a
    // fragment whose fields are null.
    firmwareUpdateView.setOnClickListener(null);
    firmwareUpdateView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    basicOptionView.setOnClickListener(null);
    basicOptionView = null;
    advancedOptionView.setOnClickListener(null);
    advancedOptionView = null;
    wifiOptionView.setOnClickListener(null);
    wifiOptionView = null;

    this.target = null;
  }
}
