/*
 * Hosts the settings screens in one container, starting with the wifi settings, and swaps them
 * when a SwapSettingsFragmentEvent arrives over the event bus. It listens to the bus only between
 * onStart and onStop. It is also the listener that the country and channel pickers call: each call
 * closes the picker with a back press and hands the value to the WifiSettingsFragment then in the
 * container. Toast events from any thread are shown on the main thread.
 */
package com.quatezo.powerupfpv.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.events.ShowToastEvent;
import com.quatezo.powerupfpv.events.SwapSettingsFragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity implements CountrySelectionFragment.ChangeCountryListener, ChannelSelectionFragment.ChangeChannelListener {
    public static final String COUNTRY_SELECTION = "country selection";
    public static final String WIFI_SETTINGS = "wifi settings";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_layout);

        // On recreation the fragment manager restores the container itself, so adding the fragment
        // again would stack a second wifi fragment.
        if(savedInstanceState == null) {
            WifiSettingsFragment fragment = new WifiSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, WIFI_SETTINGS).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Subscribe
    public void onSwapFragment(SwapSettingsFragmentEvent event) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, event.fragment, event.backStackTag);
        if(event.pushToBackStack) transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCountryChanged(String country) {
        // The back press runs first so that the lookup below finds the screen under the picker.
        // The cast assumes that screen is a WifiSettingsFragment and throws if it is another type.
        onBackPressed();
        WifiSettingsFragment fragment = (WifiSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment.isVisible()) {
            fragment.countryChange(country);
        }
    }

    @Override
    public void onChannelChanged(String channel) {
        // Same order as onCountryChanged: the picker is closed before the wifi fragment is looked
        // up.
        onBackPressed();
        WifiSettingsFragment fragment = (WifiSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if(fragment != null && fragment.isVisible()) {
            fragment.channelChange(channel);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastMessage(ShowToastEvent event) {
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_LONG).show();
    }
}
