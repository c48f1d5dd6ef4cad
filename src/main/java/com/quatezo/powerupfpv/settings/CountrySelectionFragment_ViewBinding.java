/*
 * Binds the three views that CountrySelectionFragment declares with @BindView by finding each id
 * in the inflated layout, and clears those fields again on unbind.
 */
package com.quatezo.powerupfpv.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class CountrySelectionFragment_ViewBinding<T extends CountrySelectionFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CountrySelectionFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or has another view type,
    // so binding fails at once instead of leaving a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.country_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.stickyIndex = Utils.findRequiredViewAsType(source, R.id.country_list_sticky_index, "field 'stickyIndex'", RecyclerView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.initial_letter, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.stickyIndex = null;
    target.textView = null;

    this.target = null;
  }
}
