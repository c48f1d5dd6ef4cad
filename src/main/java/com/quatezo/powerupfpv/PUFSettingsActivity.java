/*
 * Settings screen whose preference edits are checked and pushed straight into PUFPilot's static
 * fields, and into its drone controller when one exists. One static change listener serves both
 * fragments. It rejects bad input by returning false, which leaves the stored preference
 * unchanged. bindPreferenceToValue attaches that listener and runs it once with the saved value,
 * so the pilot settings match storage as soon as a fragment is created.
 */
package com.quatezo.powerupfpv;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.quatezo.powerupfpv.drone.PUFPilot;

import java.util.List;

public class PUFSettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Keys without a case here fall through and return true, so their changes are stored
     * unchecked.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // EditTextPreference values arrive as Strings; the switches' Boolean values are read
            // separately below.
            String stringValue = value.toString();

            boolean isChangeAllowed = true;

            if (preference instanceof EditTextPreference) {
                if (preference.getKey().equals("max_head_angle_roll")) {
                    // A non-numeric angle is refused, so the stored text stays the angle in use.
                    try {
                        // Any finite float is accepted, negative values included; only unparseable
                        // text is refused.
                        PUFPilot.maxHeadAngleForRoll = Float.parseFloat(stringValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else if (preference.getKey().equals("max_head_angle_thrust")) {
                    try {
                        PUFPilot.maxHeadAngleForThrust = Float.parseFloat(stringValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else if (preference.getKey().equals("roll_value_limit")) {
                    int newValue;
                    try {
                        newValue = Integer.parseInt(stringValue);
                    } catch (NumberFormatException e) {
                        // Not a number (an emptied field or a lone "-"): refused like an
                        // out-of-range value, so the stored one stays.
                        return false;
                    }
                    // Accepts 1 to 100. For example, "0" is refused, "100" is applied, and "150"
                    // is refused, and a refused value leaves rollLimitValue unchanged.
                    if (newValue <= 0 || newValue > 100) {
                        isChangeAllowed = false;
                    } else {
                        PUFPilot.rollLimitValue = newValue;
                    }
                } else if (preference.getKey().equals("buzzer_rssi_trigger")) {
                    int newValue;
                    try {
                        newValue = Integer.parseInt(stringValue);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    // Accepts -149 to 0. For example, "-150" is refused, "-60" is applied, and "5"
                    // is refused.
                    if (newValue <= -150 || newValue > 0) {
                        isChangeAllowed = false;
                    } else {
                        PUFPilot.buzzerMinRssiTrigger = newValue;
                        // Without a controller the new trigger is only kept in
                        // PUFPilot.buzzerMinRssiTrigger, for whatever reads it later.
                        if (PUFPilot.droneController != null) {
                            PUFPilot.droneController.setMinRssiTriggerForBuzzer(PUFPilot.buzzerMinRssiTrigger);
                        }
                    }
                }
            }

            else if (preference instanceof SwitchPreference) {
                // Switch values are Booleans; the cast would throw if this listener were attached
                // to a switch holding anything else.
                boolean isEnabled = (boolean) value;

                if (preference.getKey().equals("switch_auto_takeoff")) {
                    if (PUFPilot.droneController != null) {
                        // The switch is inverted: turning auto takeoff off makes the controller
                        // ignore the G-sensor, ignoreGSensor(true).
                        PUFPilot.droneController.ignoreGSensor(!isEnabled);
                    }
                }

                else if (preference.getKey().equals("switch_vga_enabled")) {
                    if (PUFPilot.droneController != null) {
                        PUFPilot.droneController.enableHighVideoQuality(isEnabled);
                    }
                }
            }

            // Only the two range checks set this to false; every other accepted edit returns true
            // and is saved.
            return isChangeAllowed;
        }
    };

    /**
     * Masks the size bits of screenLayout and compares them with XLARGE; onIsMultiPane uses the
     * result to show headers and content side by side.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static void bindPreferenceToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(sBindPreferenceToValueListener);

        // The direct call applies the saved value to PUFPilot without storing anything, and its
        // return value is ignored. With nothing saved, the default "0" gives a head angle of 0.0
        // and a buzzer trigger of 0. It fails the roll limit check, which keeps PUFPilot's own
        // roll limit.
        sBindPreferenceToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), "0"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        // True only on extra-large screens, where the headers and the selected fragment share one
        // pane.
        return isXLargeTablet(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // The headers resource names the fragments to open, and each must pass isValidFragment
        // below.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment classes may be loaded by the header mechanism; a header naming
        // any other class is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || FpvPreferenceFragment.class.getName().equals(fragmentName);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class FpvPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_fpv);
            setHasOptionsMenu(true);

            // These keys must exist in pref_fpv, because findPreference would return null and
            // bindPreferenceToValue would then throw.
            bindPreferenceToValue(findPreference("max_head_angle_roll"));
            bindPreferenceToValue(findPreference("max_head_angle_thrust"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result;

            int id = item.getItemId();
            // The action bar's up arrow, enabled in setupActionBar, closes the whole settings
            // activity rather than going back one level of headers.
            if (id == android.R.id.home) {
                getActivity().finish();
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }

            return result;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Switches get the listener without an initial call, because
            // bindPreferenceToValue reads the value as a String and these hold booleans.
            findPreference("switch_auto_takeoff").setOnPreferenceChangeListener(sBindPreferenceToValueListener);
            findPreference("switch_vga_enabled").setOnPreferenceChangeListener(sBindPreferenceToValueListener);
            // These run after addPreferencesFromResource, as findPreference only sees preferences
            // loaded from pref_general.
            bindPreferenceToValue(findPreference("roll_value_limit"));
            bindPreferenceToValue(findPreference("buzzer_rssi_trigger"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean result;

            int id = item.getItemId();
            // Handled the same way as in FpvPreferenceFragment: the up arrow finishes the hosting
            // activity.
            if (id == android.R.id.home) {
                getActivity().finish();
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }

            return result;
        }
    }
}
