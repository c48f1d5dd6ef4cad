/*
 * Settings screen with two controls: a radio group that picks performance or video quality, and a
 * switch for auto take-off. On view creation it loads the saved values into both controls and only
 * then attaches listeners. From then on, each user change is saved through Prefs and passed to the
 * controller returned by PUFDroneController.getInstance. Restoring saved values therefore neither
 * saves them again nor sends them to the drone.
 */
package com.quatezo.powerupfpv.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.views.Prefs;

public class AdvancedSettingsFragment extends Fragment {
  private static final String TAG = "AdvancedSettingsFragment";
  @BindView(R.id.quality_state_selection) RadioGroup qualityState;
  @BindView(R.id.auto_take_off_state_settings) TextView autoTakeOffStateTextView;
  @BindView(R.id.auto_take_off_switch) SwitchCompat autoTakeOffSwitch;
  /**
   * These are child positions inside the radio group. Buttons are fetched by index, so they must
   * match the order in the layout.
   */
  public static final int QUALITY_INDEX = 1;
  public static final int PERFORMANCE_INDEX = 0;
  public static final String ENABLED = "Enabled";
  public static final String DISABLED = "Disabled";

  public AdvancedSettingsFragment() {
  }

  public static AdvancedSettingsFragment newInstance() {
    return new AdvancedSettingsFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_advanced_settings_layout, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    boolean isBestPerformance = Prefs.isBestPerformance(getContext());
    // Runs before the listeners below are set, so checking the saved button does not fire the save
    // or the controller call.
    initQualityState(isBestPerformance);
    setAutoTakeOffToPrefs();
    autoTakeOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      Prefs.saveAutoTakeOffState(getContext(), isChecked);
      setAutoTakeOffState(isChecked);
      // The flag is inverted: turning the switch on calls ignoreGSensor(false), and turning it off
      // calls ignoreGSensor(true).
      PUFDroneController.getInstance(getContext()).ignoreGSensor(!isChecked);
    });
    qualityState.setOnCheckedChangeListener((group, checkedId) -> {
      // Any checked id other than the performance button counts as quality. For example, picking
      // quality gives false, which saves false and calls enableHighVideoQuality(true).
      boolean isPerformance = checkedId == R.id.quality_state_performance;
      setQualityState(isPerformance);
      Prefs.saveQualityState(getContext(), isPerformance);
    });
  }

  private void initQualityState(boolean isBestPerformance) {
    if (isBestPerformance) {
      setViewPerformance();
    } else {
      setViewQuality();
    }
  }

  private void setAutoTakeOffToPrefs() {
    // The switch and the label take the same saved value. setChecked here runs before the listener
    // exists, so it triggers no save.
    autoTakeOffSwitch.setChecked(Prefs.isThrowToFlyState(getContext()));
    setAutoTakeOffState(Prefs.isThrowToFlyState(getContext()));
  }

  /**
   * Changes only the label's text and color; callers set the switch itself.
   */
  private void setAutoTakeOffState(boolean isChecked) {

    if (isChecked) {

      autoTakeOffStateTextView.setText(ENABLED);
      autoTakeOffStateTextView.setTextColor(
          ContextCompat.getColor(getContext(), R.color.colorWifiSettingsHighlightedText));
    } else {
      autoTakeOffStateTextView.setText(DISABLED);
      autoTakeOffStateTextView.setTextColor(
          ContextCompat.getColor(getContext(), R.color.settingsFragmentsText));
    }
  }

  private void setQualityState(boolean isBestPerformance) {
    // High video quality is on exactly when performance is not chosen.
    PUFDroneController.getInstance(getContext()).enableHighVideoQuality(!isBestPerformance);
  }

  private void setViewPerformance() {
    // The cast assumes the child at this index is a RadioButton.
    RadioButton button = (RadioButton) qualityState.getChildAt(PERFORMANCE_INDEX);
    button.setChecked(true);
  }

  private void setViewQuality() {
    RadioButton button = (RadioButton) qualityState.getChildAt(QUALITY_INDEX);
    button.setChecked(true);
  }
}
