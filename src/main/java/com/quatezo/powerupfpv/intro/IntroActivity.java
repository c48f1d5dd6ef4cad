/*
 * Hosts the app's intro screens in one fragment container. On create it shows sign-up unless
 * stored preferences say the user already signed up; otherwise it starts the drone connection and
 * shows the main menu. Bottom-toolbar buttons swap between the main menu, media and two web-view
 * tabs, tracking the active tab in activeFragment and tinting the chosen button. Fragment swaps
 * and the end of sign-up arrive as EventBus events, which are received only between onStart and
 * onStop.
 */
package com.quatezo.powerupfpv.intro;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneConnection;
import com.quatezo.powerupfpv.events.SignUpFinishedEvent;
import com.quatezo.powerupfpv.events.SwapIntroFragmentEvent;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;
import com.quatezo.powerupfpv.signup.SignUpFragment;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.video.MediaCenterFragment;
import com.quatezo.powerupfpv.views.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Houses and swaps between the various app modes via the bottom toolbar.
 */

public class IntroActivity extends AppCompatActivity implements DroneConnection.ConnectionListener {

    /**
     * Tab ids for activeFragment; each nav handler compares against its own id, so tapping the tab
     * that is already active does nothing.
     */
    private static final int MAIN_MENU = 1;
    private static final int MEDIA = 2;
    private static final int TUTORIALS = 3;
    private static final int SHOP = 4;

    public static final String TUTORIALS_URL = "https://support.example/hc/en-us/categories/201257866-FPV-TUTORIALS";
    public static final String SHOP_URL = "https://store.example/collections/store";

    /**
     * Opaque ARGB tints (alpha 255), applied as color filters to mark the selected nav button
     * against the others.
     */
    public static final int SELECTED_COLOR = Color.argb(255, 111, 207, 255);
    public static final int UNSELECTED_COLOR = Color.argb(255, 146, 146, 146);

    private boolean isTutorialsActive = false;

    /**
     * Starts as MAIN_MENU, matching the fragment startMainMenu shows, so the joypad button does
     * nothing until another tab is chosen.
     */
    private int activeFragment = MAIN_MENU;

    @BindView(R.id.nav_tutorials)
    ImageButton tutorialsButton;
    @BindView(R.id.nav_joypad_button)
    ImageButton joypadButton;
    @BindView(R.id.bottom_toolbar)
    View bottomToolbar;
    @BindView(R.id.nav_media)
    ImageButton mediaButton;
    @BindView(R.id.nav_shop_button)
    ImageButton shopButton;

    @OnClick(R.id.nav_media)
    public void onClickMediaDownload(){
        // Each nav handler swaps, clears all tints, tints its own button, then records the tab;
        // onNavTutorials tints before swapping, with the same end state.
        if (activeFragment != MEDIA) {
            onSwapFragment(new SwapIntroFragmentEvent(new MediaCenterFragment(), false));
            setAllUnselected();
            mediaButton.setColorFilter(SELECTED_COLOR);
            activeFragment = MEDIA;
        }
    }

    /**
     * Also called directly by the nav handlers, not only through EventBus; every swap replaces
     * whatever is in R.id.fragment_container.
     */
    @Subscribe
    public void onSwapFragment(SwapIntroFragmentEvent swapIntroFragmentEvent) {
        // Each swap forces portrait orientation, asking for it only when the current request
        // differs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, swapIntroFragmentEvent.getFragment());
        // With the flag false the replaced fragment is not kept, so Back cannot return to it; the
        // tab handlers all pass false.
        if (swapIntroFragmentEvent.isPushToBackStack()) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    private void setAllUnselected() {
        tutorialsButton.setColorFilter(UNSELECTED_COLOR);
        joypadButton.setColorFilter(UNSELECTED_COLOR);
        mediaButton.setColorFilter(UNSELECTED_COLOR);
        shopButton.setColorFilter(UNSELECTED_COLOR);
    }

    @OnClick(R.id.nav_joypad_button)
    public void onNavToJoyPadMode(){
        if (activeFragment != MAIN_MENU) {
            onSwapFragment(new SwapIntroFragmentEvent(new MainMenuFragment(), false));
            setAllUnselected();
            joypadButton.setColorFilter(SELECTED_COLOR);
            activeFragment = MAIN_MENU;
        }
    }

    @OnClick(R.id.nav_shop_button)
    public void onNavToShop(){
        if (activeFragment != SHOP) {
            onSwapFragment(new SwapIntroFragmentEvent(PUFWebViewFragment.newInstance(SHOP_URL), false));
            setAllUnselected();
            shopButton.setColorFilter(SELECTED_COLOR);
            activeFragment = SHOP;
        }
    }

    @OnClick(R.id.nav_tutorials)
    public void onNavTutorials() {
        if (activeFragment != TUTORIALS) {
            setAllUnselected();
            tutorialsButton.setColorFilter(SELECTED_COLOR);
            onSwapFragment(new SwapIntroFragmentEvent(PUFWebViewFragment.newInstance(TUTORIALS_URL), false));
            activeFragment = TUTORIALS;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity_layout);
        ButterKnife.bind(this);
        // Only the shop button is tinted here; the other buttons are not tinted at creation.
        shopButton.setColorFilter(UNSELECTED_COLOR);
        // if user is signed up we proceed to main menu and start the wifi connection and discovery
        if (isUserSignedUp()) {
            startMainMenu();
        } else {
            startSignUp();
        }
    }

    private void startSignUp() {
        bottomToolbar.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, SignUpFragment.newInstance()).commit();
    }

    /**
     * Runs at create time for signed-up users, or later from onSignUpFinished. It sets the
     * listener before starting Wi-Fi and discovery, then shows the toolbar that startSignUp hides.
     */
    private void startMainMenu() {
        DroneConnection.getInstance(this).setListener(this);
        DroneConnection.getInstance(this).initWifiConnection(this);
        DroneConnection.getInstance(this).initDiscovery();
        bottomToolbar.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MainMenuFragment()).commit();
    }

    /**
     * Replaces the sign-up fragment with the main menu and starts the drone connection once
     * sign-up completes.
     */
    @Subscribe
    public void onSignUpFinished(SignUpFinishedEvent signUpFinishedEvent) {
        startMainMenu();
    }

    private boolean isUserSignedUp() {
        // The file name must match wherever the sign-up state is written.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getSharedPreferences("POWERUP_XFPV", MODE_PRIVATE));
        return sharedPreferencesManager.isUserSigned();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so swap and sign-up events posted while the activity
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // After the activity is destroyed, it tears down the Wi-Fi connection, stores false for
        // the SD-card flag and destroys the drone connection.
        super.onDestroy();
        Utils.destroyWifiConnection(this, null);
        Prefs.saveSdCardInserted(this, false);
        DroneConnection.getInstance(this).onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Resets the tints so the joypad tab shows as selected, then does the default back
        // handling.
        isTutorialsActive = false;
        tutorialsButton.setColorFilter(UNSELECTED_COLOR);
        joypadButton.setColorFilter(SELECTED_COLOR);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is cleared here and set again in onResume, so DroneConnection holds this
        // activity as its listener only while it is resumed.
        DroneConnection.getInstance(this).setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DroneConnection.getInstance(this).setListener(this);
    }

    @Override
    public void onSearching() {

    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onFound() {
    }

    @Override
    public void onFirmwareUpdate() {
        // Both dialog callbacks pass the support fragment manager to DroneConnection and leave the
        // dialog work to it.
        DroneConnection.getInstance(this).openFirmwareUpdateDialog(getSupportFragmentManager());
    }

    @Override
    public void onWifiSettingsEvent(WifiSelectionDialogEvent wifiSettingsEvent) {
        DroneConnection.getInstance(this).showWifiSettingsDialog(wifiSettingsEvent, getSupportFragmentManager());
    }
}
