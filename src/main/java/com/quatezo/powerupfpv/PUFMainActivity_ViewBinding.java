/*
 * Butter Knife view binding for PUFMainActivity. The constructor looks up each required view in
 * the source layout and assigns it to the activity's fields. It also attaches debouncing click
 * listeners that forward taps to the activity's handler methods. unbind reverses this by nulling
 * every field, detaching each listener and dropping the target. It must be called once at most,
 * after the constructor has run.
 */
package com.quatezo.powerupfpv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.views.ControlBox;
import com.quatezo.powerupfpv.views.MainButton;
import com.velderel.bugstick.Joystick;
import com.velderel.bugstick.VerticalAxisJoystick;

public class PUFMainActivity_ViewBinding<T extends PUFMainActivity> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the binding as released.
   */
  protected T target;

  /**
   * The eight private View fields keep each clicked view only so unbind can remove its listener.
   * Settings, back and camera have no matching field on the activity.
   */
  private View buzzButtonView;

  private View recordButtonView;

  private View mainButtonView;

  private View fpvViewButtonView;

  private View mogoViewButtonView;

  private View settingsButtonView;

  private View backButtonView;

  private View cameraButtonView;

  @UiThread
  public PUFMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, quoting the description string, if the
    // id is missing from the layout or the view has another type.
    target.batLevel = Utils.findRequiredViewAsType(source, R.id.bat_level_text, "field 'batLevel'", TextView.class);
    target.batLevelIcon = Utils.findRequiredViewAsType(source, R.id.bat_level_icon, "field 'batLevelIcon'", ImageView.class);
    target.wifiLevel = Utils.findRequiredViewAsType(source, R.id.wifi_level_text, "field 'wifiLevel'", TextView.class);
    target.wifiLevelIcon = Utils.findRequiredViewAsType(source, R.id.wifi_level_icon, "field 'wifiLevelIcon'", ImageView.class);
    target.controlBox = Utils.findRequiredViewAsType(source, R.id.control_box, "field 'controlBox'", ControlBox.class);
    // Looked up once and used twice: cast into the typed field, and given the click listener.
    view = Utils.findRequiredView(source, R.id.buzz_btn, "field 'buzzBtn' and method 'buzzPressed'");
    target.buzzBtn = Utils.castView(view, R.id.buzz_btn, "field 'buzzBtn'", ImageButton.class);
    buzzButtonView = view;
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // been processed, so a double tap calls buzzPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buzzPressed(p0);
      }
    });
    target.flightTime = Utils.findRequiredViewAsType(source, R.id.flight_time_text, "field 'flightTime'", TextView.class);
    target.recordingIndicator = Utils.findRequiredViewAsType(source, R.id.record_indicator, "field 'recordingIndicator'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'recPressed'");
    target.recordBtn = Utils.castView(view, R.id.record_btn, "field 'recordBtn'", ImageButton.class);
    recordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recPressed(p0);
      }
    });
    target.infoMessage = Utils.findRequiredViewAsType(source, R.id.info_message, "field 'infoMessage'", RelativeLayout.class);
    // Kept as a plain View with no listener here; touch handling for this area must be set up
    // elsewhere.
    target.doubleClickArea = Utils.findRequiredView(source, R.id.double_click_area, "field 'doubleClickArea'");
    view = Utils.findRequiredView(source, R.id.main_btn, "field 'mainButton' and method 'mainButtonPressed'");
    target.mainButton = Utils.castView(view, R.id.main_btn, "field 'mainButton'", MainButton.class);
    mainButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mainButtonPressed(p0);
      }
    });
    target.thrustStickFrame = Utils.findRequiredViewAsType(source, R.id.thrust_stick_frame, "field 'thrustStickFrame'", FrameLayout.class);
    target.rollStickFrame = Utils.findRequiredViewAsType(source, R.id.roll_stick_frame, "field 'rollStickFrame'", FrameLayout.class);
    target.thrustStick = Utils.findRequiredViewAsType(source, R.id.thrust_stick, "field 'thrustStick'", VerticalAxisJoystick.class);
    target.rollStick = Utils.findRequiredViewAsType(source, R.id.roll_stick, "field 'rollStick'", Joystick.class);
    // navFpv and navMogo are stored as plain Views; their handlers take no argument, unlike the
    // buzz, record, main and camera handlers, which receive the clicked view.
    view = Utils.findRequiredView(source, R.id.fpv_view_btn, "field 'navFpv' and method 'startFpvActivity'");
    target.navFpv = view;
    fpvViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFpvActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.mogo_view_btn, "field 'navMogo' and method 'startFpvActivityMogo'");
    target.navMogo = view;
    mogoViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startFpvActivityMogo();
      }
    });
    // Required only for its click handler; the activity gets no field for this view.
    view = Utils.findRequiredView(source, R.id.settings_button, "method 'startSettingsActivity'");
    settingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startSettingsActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'backToIntroActivity'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToIntroActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_btn, "method 'cameraPressed'");
    cameraButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cameraPressed(p0);
      }
    });
    // The same record, camera and main views bound above are gathered again, along with the thrust
    // stick thumb, into one array for group handling by the activity.
    target.buttons = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.record_btn, "field 'buttons'"), 
        Utils.findRequiredView(source, R.id.camera_btn, "field 'buttons'"), 
        Utils.findRequiredView(source, R.id.main_btn, "field 'buttons'"), 
        Utils.findRequiredView(source, R.id.thrust_stick_thumb, "field 'buttons'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on View fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields lets the views be released with the layout even while the activity
    // object lives on.
    target.batLevel = null;
    target.batLevelIcon = null;
    target.wifiLevel = null;
    target.wifiLevelIcon = null;
    target.controlBox = null;
    target.buzzBtn = null;
    target.flightTime = null;
    target.recordingIndicator = null;
    target.recordBtn = null;
    target.infoMessage = null;
    target.doubleClickArea = null;
    target.mainButton = null;
    target.thrustStickFrame = null;
    target.rollStickFrame = null;
    target.thrustStick = null;
    target.rollStick = null;
    target.navFpv = null;
    target.navMogo = null;
    target.buttons = null;

    // Removing the listeners breaks the link from each view back to the target through the
    // anonymous listener classes.
    buzzButtonView.setOnClickListener(null);
    buzzButtonView = null;
    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
    mainButtonView.setOnClickListener(null);
    mainButtonView = null;
    fpvViewButtonView.setOnClickListener(null);
    fpvViewButtonView = null;
    mogoViewButtonView.setOnClickListener(null);
    mogoViewButtonView = null;
    settingsButtonView.setOnClickListener(null);
    settingsButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    cameraButtonView.setOnClickListener(null);
    cameraButtonView = null;

    this.target = null;
  }
}
