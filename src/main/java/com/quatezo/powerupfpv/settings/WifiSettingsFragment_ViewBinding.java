/*
 * Connects WifiSettingsFragment's @BindView fields to views in its inflated layout, and clears
 * them on unbind. ButterKnife.bind in onCreateView builds this class, which fills each field by
 * resource ID.
 */
package com.quatezo.powerupfpv.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class WifiSettingsFragment_ViewBinding<T extends WifiSettingsFragment> implements Unbinder {
  /**
   * Cleared by unbind, which also marks the bindings as used up.
   */
  protected T target;

  @UiThread
  public WifiSettingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The description string is used in the error message if the view is missing or has the wrong
    // type.
    target.wifiState = Utils.findRequiredViewAsType(source, R.id.wifi_state_selection, "field 'wifiState'", RadioGroup.class);
    target.manualSettings = Utils.findRequiredViewAsType(source, R.id.additional_manual_settings, "field 'manualSettings'", ViewGroup.class);
    target.countrySelectionButton = Utils.findRequiredView(source, R.id.country_recycler_view_button, "field 'countrySelectionButton'");
    target.channelSelectionButton = Utils.findRequiredView(source, R.id.channel_recycler_view_button, "field 'channelSelectionButton'");
    target.countryName = Utils.findRequiredViewAsType(source, R.id.country_name, "field 'countryName'", TextView.class);
    target.channelNumber = Utils.findRequiredViewAsType(source, R.id.channel_number, "field 'channelNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting the fields to null drops the fragment's references to the old view tree.
    target.wifiState = null;
    target.manualSettings = null;
    target.countrySelectionButton = null;
    target.channelSelectionButton = null;
    target.countryName = null;
    target.channelNumber = null;

    this.target = null;
  }
}
