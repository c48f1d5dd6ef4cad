/*
 * Binds PUFpvActivity's views and click handlers through ButterKnife. The constructor looks up
 * each required view in the source layout, casts it into the target's fields, and attaches
 * debounced click listeners that forward to the target's handler methods. unbind undoes this by
 * nulling the target's fields and detaching the listeners. It works only once per binding, so the
 * constructor must run first and unbind at most once after it.
 */
package com.quatezo.powerupfpv.fpv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.views.ControlBox;
import com.quatezo.powerupfpv.views.MainButton;

public class PUFpvActivity_ViewBinding<T extends PUFpvActivity> implements Unbinder {
  protected T target;

  /**
   * Views that carry click listeners are kept so unbind can detach those listeners; views bound
   * only to fields need no such reference.
   */
  private View view2131558526;

  private View view2131558531;

  private View view2131558529;

  private View view2131558527;

  private View view2131558532;

  @UiThread
  public PUFpvActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that is both a field and a click target: it is looked up once, cast for
    // the field, then given its listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlay_fpv, "field 'overlayLayout'", LinearLayout.class);
    target.controlBox = Utils.findRequiredViewAsType(source, R.id.control_box_fpv, "field 'controlBox'", ControlBox.class);
    target.batteryLevelText = Utils.findRequiredViewAsType(source, R.id.bat_level_text_fpv, "field 'batteryLevelText'", TextView.class);
    target.batteryLevelIcon = Utils.findRequiredViewAsType(source, R.id.bat_level_icon_fpv, "field 'batteryLevelIcon'", ImageView.class);
    target.wifiLevelText = Utils.findRequiredViewAsType(source, R.id.wifi_level_text_fpv, "field 'wifiLevelText'", TextView.class);
    target.wifiLevelIcon = Utils.findRequiredViewAsType(source, R.id.wifi_level_icon_fpv, "field 'wifiLevelIcon'", ImageView.class);
    target.recordingIndicator = Utils.findRequiredViewAsType(source, R.id.record_indicator, "field 'recordingIndicator'", ImageView.class);
    target.recordingIndicatorMogo = Utils.findRequiredViewAsType(source, R.id.record_indicator_mogo, "field 'recordingIndicatorMogo'", ImageView.class);
    target.flightTime = Utils.findRequiredViewAsType(source, R.id.flight_time_text, "field 'flightTime'", TextView.class);
    target.flightTimeMogo = Utils.findRequiredViewAsType(source, R.id.flight_time_text_mogo, "field 'flightTimeMogo'", TextView.class);
    target.infoMessage = Utils.findRequiredViewAsType(source, R.id.info_message, "field 'infoMessage'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.buzz_btn, "field 'buzzBtn' and method 'buzzPressed'");
    target.buzzBtn = Utils.castView(view, R.id.buzz_btn, "field 'buzzBtn'", ImageButton.class);
    view2131558526 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap on buzz calls buzzPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, unlike the home and back handlers, which take no
        // argument.
        target.buzzPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buzzer_btn, "field 'buzzerBtn' and method 'buzzerPressed'");
    target.buzzerBtn = Utils.castView(view, R.id.buzzer_btn, "field 'buzzerBtn'", ImageButton.class);
    view2131558531 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buzzerPressed(p0);
      }
    });
    // Bound as a plain View with no cast, since this field needs no narrower type.
    target.mogoBottomView = Utils.findRequiredView(source, R.id.mogo_mode_bottom_view, "field 'mogoBottomView'");
    view = Utils.findRequiredView(source, R.id.main_btn, "field 'mainButton' and method 'onHomeBtnClicked'");
    target.mainButton = Utils.castView(view, R.id.main_btn, "field 'mainButton'", MainButton.class);
    view2131558529 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fpv_nav_back, "field 'fpvNavBack' and method 'onFpvBackPressed'");
    target.fpvNavBack = Utils.castView(view, R.id.fpv_nav_back, "field 'fpvNavBack'", ImageButton.class);
    view2131558527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFpvBackPressed();
      }
    });
    // This view is only a click target: it goes into no target field, only into view2131558532 for
    // unbind.
    view = Utils.findRequiredView(source, R.id.mogo_view_btn, "method 'onMogoBackPressed'");
    view2131558532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMogoBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target null and throws, so callers must unbind at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to the views, so they are not used after
    // unbinding.
    target.overlayLayout = null;
    target.controlBox = null;
    target.batteryLevelText = null;
    target.batteryLevelIcon = null;
    target.wifiLevelText = null;
    target.wifiLevelIcon = null;
    target.recordingIndicator = null;
    target.recordingIndicatorMogo = null;
    target.flightTime = null;
    target.flightTimeMogo = null;
    target.infoMessage = null;
    target.buzzBtn = null;
    target.buzzerBtn = null;
    target.mogoBottomView = null;
    target.mainButton = null;
    target.fpvNavBack = null;

    // Removing each listener drops the anonymous class that holds target, so the views stop
    // referencing the activity.
    view2131558526.setOnClickListener(null);
    view2131558526 = null;
    view2131558531.setOnClickListener(null);
    view2131558531 = null;
    view2131558529.setOnClickListener(null);
    view2131558529 = null;
    view2131558527.setOnClickListener(null);
    view2131558527 = null;
    view2131558532.setOnClickListener(null);
    view2131558532 = null;

    // Clearing target last marks this binding as spent for the check at the top.
    this.target = null;
  }
}
