/*
 * Shows and edits the drone's Wi-Fi settings: automatic or manual mode, country, and channel, with
 * a live channel graph. Starting values come from Prefs. User changes are saved to Prefs and sent
 * to PUFDroneController. Country and channel are picked on other fragments, which are opened by
 * posting a SwapSettingsFragmentEvent on the EventBus. The results come back through countryChange
 * and channelChange. A WifiGraphController is made in onStart and stopped in onStop, so scanning
 * runs only while the fragment is started.
 */
package com.quatezo.powerupfpv.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.events.SwapSettingsFragmentEvent;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.views.Prefs;
import com.jjoe64.graphview.GraphView;

import org.greenrobot.eventbus.EventBus;

public class WifiSettingsFragment extends Fragment {
    /**
     * These are the positions of the automatic and manual radio buttons inside the RadioGroup, so
     * they depend on the child order in the layout.
     */
    public static final int AUTO_INDEX = 0;
    public static final int MANUAL_INDEX = 1;
    private static final String TAG = "WifiSettingsFragment";
    private WifiGraphController graphController;

    @BindView(R.id.wifi_state_selection)
    RadioGroup wifiState;
    @BindView(R.id.additional_manual_settings)
    ViewGroup manualSettings;
    @BindView(R.id.country_recycler_view_button)
    View countrySelectionButton;
    @BindView(R.id.channel_recycler_view_button)
    View channelSelectionButton;
    @BindView(R.id.country_name)
    TextView countryName;
    @BindView(R.id.channel_number)
    TextView channelNumber;
    private GraphView graph;

    public static WifiSettingsFragment newInstance() {
        return new WifiSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_settings_layout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set initial settings from shared prefs
        boolean isAutomatic = Prefs.isWifiAutomatic(getContext());
        // This runs before the listener is attached, so restoring the saved mode only updates the
        // views and does not save or send anything to the drone.
        initWifiState(isAutomatic);
        wifiState.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isAutoChecked = checkedId == R.id.wifi_automatic_state;
            // A checked ID other than the automatic button counts as manual.
            setWifiState(isAutoChecked);
            Prefs.saveWifiState(getContext(), isAutoChecked);
        });

        countryName.setText(Prefs.getCountrySelection(getContext()));
        channelNumber.setText(Prefs.getChannelSelection(getContext()));

        countrySelectionButton.setOnClickListener((v) -> {
            // The current display text is passed so the picker can start on the current selection.
            CountrySelectionFragment fragment = CountrySelectionFragment.newInstance(countryName.getText().toString());
            EventBus.getDefault().post(new SwapSettingsFragmentEvent(fragment, true, SettingsActivity.WIFI_SETTINGS));
        });
        channelSelectionButton.setOnClickListener((v) -> {
            // The country is looked up from the displayed name, so the channel picker is built for
            // the country shown now.
            final ChannelSelectionFragment fragment = ChannelSelectionFragment.newInstance(channelNumber.getText().toString(), Config.Countries.getCountryByName(countryName.getText().toString()));
            EventBus.getDefault().post(new SwapSettingsFragmentEvent(fragment, true, SettingsActivity.WIFI_SETTINGS));
        });
        // The graph is found by hand rather than bound, and must exist before onStart builds the
        // controller.
        graph = view.findViewById(R.id.graph);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new controller is made on every start, and scanning begins at once with the displayed
        // channel as the marker.
        graphController = new WifiGraphController(getContext(), getActivity(), graph, channelNumber.getText().toString());
    }

    /**
     * Unlike setWifiState, this only changes the views and leaves the drone and Prefs alone.
     */
    private void initWifiState(boolean isAutomatic) {
        if (isAutomatic) {
            setViewAuto();
        } else {
            setViewManual();
        }
    }

    private void setWifiState(boolean isAutomatic) {
        if (isAutomatic) {
            setViewAuto();
            PUFDroneController.getInstance(getContext()).setWifiAutoMode(true);
        } else {
            setViewManual();
            // Switching to manual sends the stored channel, so the drone goes back to the last
            // manual choice.
            PUFDroneController.getInstance(getContext()).setChannel(Integer.valueOf(Prefs.getChannelSelection(getContext())));
        }
    }

    private void setViewManual() {
        ((RadioButton) wifiState.getChildAt(MANUAL_INDEX)).setChecked(true);
        manualSettings.setAlpha(1);
        // Greying out and disabling the manual block keeps the country and channel pickers from
        // being used in automatic mode.
        Utils.setViewEnabled(manualSettings, true);
    }

    private void setViewAuto() {
        ((RadioButton) wifiState.getChildAt(AUTO_INDEX)).setChecked(true);
        manualSettings.setAlpha(.2f);
        Utils.setViewEnabled(manualSettings, false);
    }

    public void countryChange(String country) {
        // The uppercased text is shown and saved, but the lookup for the drone's country code uses
        // the string as passed in.
        String text = country.toUpperCase();
        countryName.setText(text);
        Prefs.saveCountrySelection(getContext(), text);
        PUFDroneController.getInstance(getContext()).setCountry(Config.Countries.getCountryByName(country).getCode());
    }

    /**
     * graphController is set in onStart, so this must be called only after the fragment has
     * started.
     */
    public void channelChange(String channel) {
        channelNumber.setText(channel);
        // The graph marker moves at the next scan redraw, not at once.
        graphController.setCurrentChannel(channel);
        Prefs.saveChannelSelection(getContext(), channel);
        PUFDroneController.getInstance(getContext()).setChannel(Integer.valueOf(channel));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the five-second rescans so they don't run while the fragment is not visible.
        graphController.stopGraph();
    }
}
