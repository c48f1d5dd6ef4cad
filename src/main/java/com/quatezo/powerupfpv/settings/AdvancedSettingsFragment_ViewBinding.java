/*
 * Fills the fragment's three bound view fields from the inflated layout and sets them to null on
 * unbind. The fields are therefore usable only between binding and unbinding. Each lookup throws
 * if the id is missing or the view is not of the requested class.
 */
package com.quatezo.powerupfpv.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class AdvancedSettingsFragment_ViewBinding<T extends AdvancedSettingsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AdvancedSettingsFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.qualityState = Utils.findRequiredViewAsType(source, R.id.quality_state_selection, "field 'qualityState'", RadioGroup.class);
    target.autoTakeOffStateTextView = Utils.findRequiredViewAsType(source, R.id.auto_take_off_state_settings, "field 'autoTakeOffStateTextView'", TextView.class);
    target.autoTakeOffSwitch = Utils.findRequiredViewAsType(source, R.id.auto_take_off_switch, "field 'autoTakeOffSwitch'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind works once; a repeat call throws because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.qualityState = null;
    target.autoTakeOffStateTextView = null;
    target.autoTakeOffSwitch = null;

    this.target = null;
  }
}
