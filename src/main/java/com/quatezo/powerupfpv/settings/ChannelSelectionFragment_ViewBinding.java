/*
 * Binds the fragment's view in two steps: the constructor keeps the target and fills its
 * recyclerView from the inflated source view, and unbind clears that field and the target, so a
 * second unbind throws instead of passing silently.
 */
package com.quatezo.powerupfpv.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class ChannelSelectionFragment_ViewBinding<T extends ChannelSelectionFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChannelSelectionFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if channel_list_recycler_view is missing or is not a
    // RecyclerView, so a layout mismatch fails at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.channel_list_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
