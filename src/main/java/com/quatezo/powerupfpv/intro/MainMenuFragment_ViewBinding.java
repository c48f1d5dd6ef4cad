/*
 * Wires two views in the fragment's inflated layout to its navigation methods, then undoes that
 * wiring. The constructor finds both views and gives each a debouncing click listener that calls
 * back into the target. unbind removes the listeners and drops the references, and works only once
 * per binding.
 */
package com.quatezo.powerupfpv.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class MainMenuFragment_ViewBinding<T extends MainMenuFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener set on it.
   */
  private View mustDoChecklistView;

  private View navJoypadModeView;

  @UiThread
  public MainMenuFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout; the string names the bound method in that error.
    view = Utils.findRequiredView(source, R.id.nav_must_do_checklist, "method 'onNavToMustDoChecklist'");
    mustDoChecklistView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavToMustDoChecklist();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_joypad_button_bot, "method 'onNavToJoyPadMode'");
    navJoypadModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavToJoyPadMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    mustDoChecklistView.setOnClickListener(null);
    mustDoChecklistView = null;
    navJoypadModeView.setOnClickListener(null);
    navJoypadModeView = null;

    this.target = null;
  }
}
