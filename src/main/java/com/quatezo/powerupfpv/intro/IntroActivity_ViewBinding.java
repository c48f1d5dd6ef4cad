/*
 * Binds IntroActivity's four bottom-toolbar buttons and the toolbar view, attaching debounced
 * click listeners that call the activity's nav handlers. The constructor must run before unbind.
 * unbind nulls the bound fields, detaches each listener and then clears target, so a second unbind
 * throws.
 */
package com.quatezo.powerupfpv.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;

public class IntroActivity_ViewBinding<T extends IntroActivity> implements Unbinder {
  protected T target;

  /**
   * Each button view is kept so unbind can remove its listener, which holds a reference to target.
   */
  private View navTutorialsView;

  private View navJoypadView;

  private View navMediaView;

  private View navShopView;

  @UiThread
  public IntroActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and castView throws when the view is not an
    // ImageButton; the quoted text names the field and method in that message.
    view = Utils.findRequiredView(source, R.id.nav_tutorials, "field 'tutorialsButton' and method 'onNavTutorials'");
    target.tutorialsButton = Utils.castView(view, R.id.nav_tutorials, "field 'tutorialsButton'", ImageButton.class);
    navTutorialsView = view;
    // The debounced listener forwards a tap to onNavTutorials and ignores the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavTutorials();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_joypad_button, "field 'joypadButton' and method 'onNavToJoyPadMode'");
    target.joypadButton = Utils.castView(view, R.id.nav_joypad_button, "field 'joypadButton'", ImageButton.class);
    navJoypadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavToJoyPadMode();
      }
    });
    // The toolbar is bound as a plain View and gets no listener, so no view field is stored for
    // it.
    target.bottomToolbar = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'bottomToolbar'");
    view = Utils.findRequiredView(source, R.id.nav_media, "field 'mediaButton' and method 'onClickMediaDownload'");
    target.mediaButton = Utils.castView(view, R.id.nav_media, "field 'mediaButton'", ImageButton.class);
    navMediaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMediaDownload();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_shop_button, "field 'shopButton' and method 'onNavToShop'");
    target.shopButton = Utils.castView(view, R.id.nav_shop_button, "field 'shopButton'", ImageButton.class);
    navShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavToShop();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tutorialsButton = null;
    target.joypadButton = null;
    target.bottomToolbar = null;
    target.mediaButton = null;
    target.shopButton = null;

    // Listeners are removed after the fields are nulled; detaching them lets the button views
    // release the activity.
    navTutorialsView.setOnClickListener(null);
    navTutorialsView = null;
    navJoypadView.setOnClickListener(null);
    navJoypadView = null;
    navMediaView.setOnClickListener(null);
    navMediaView = null;
    navShopView.setOnClickListener(null);
    navShopView = null;

    this.target = null;
  }
}
