/*
 * Runs the joypad screen. It listens to the drone connection and to the controller's rx streams,
 * turns drags on the thrust and roll sticks into thrust and roll values for the controller, and
 * feeds video frames to the GL surface view. Connection callbacks are moved to the UI thread with
 * runOnUiThread, and stream values are observed on the main thread, so the view and state fields
 * change there; lastFrame alone is written by the frame callback and read by the renderer.
 * Controls are enabled while connected and activated while the piloting code is non-zero.
 * pilotingState also drives the banner, the flight timer and the two 7 s handlers. onResume and
 * onPause subscribe and unsubscribe, and onStart and onStop register and unregister with the
 * EventBus.
 */
package com.quatezo.powerupfpv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quatezo.powerupfpv.display.PUFDisplayListener;
import com.quatezo.powerupfpv.display.PUFGlRendererBase;
import com.quatezo.powerupfpv.display.PUFSurfaceView;
import com.quatezo.powerupfpv.drone.DroneConnection;
import com.quatezo.powerupfpv.drone.DroneState;
import com.quatezo.powerupfpv.drone.PUFDroneControllerApi;
import com.quatezo.powerupfpv.drone.PUFDroneDiscovery;
import com.quatezo.powerupfpv.drone.PUFPilot;
import com.quatezo.powerupfpv.events.LaunchCommandEvent;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;
import com.quatezo.powerupfpv.fpv.PUFpvActivity;
import com.quatezo.powerupfpv.settings.SettingsActivity;
import com.quatezo.powerupfpv.sound.BasicSoundEffects;
import com.quatezo.powerupfpv.sticks.StickFrameListener;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.views.ControlBox;
import com.quatezo.powerupfpv.views.MainButton;
import com.velderel.bugstick.Joystick;
import com.velderel.bugstick.JoystickListener;
import com.velderel.bugstick.VerticalAxisJoystick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The joypad screen: the thrust and roll sticks pilot the drone over its video, the buttons
 * buzz, record, take photos and return home, and a double tap launches (throw to fly).
 */
public class PUFMainActivity extends AppCompatActivity implements DroneConnection.ConnectionListener,
        PUFDroneControllerApi.PUFDroneVideoFrameReceivedListener, PUFGlRendererBase.PUFGlDataProvider {
    /**
     * Banner titles for changeMessage; VIBRATION_DURATION is passed as the vibration length with
     * announcements and button sounds.
     */
    public static final String BATTERY_LOW = "BATTERY LOW";
    public static final String THROW_TO_FLY = "THROW TO FLY";
    public static final String RETURNING_HOME = "RETURNING HOME";
    public static final int VIBRATION_DURATION = 300;
    // The stick's rest, the centre of its track, as a ui thrust.
    static final float UI_THRUST_REST = 0.5f;

    /**
     * Follows DroneConnection while this screen listens to it; PUFpvActivity reads it.
     */
    public static boolean isConnected = false;

    @BindView(R.id.bat_level_text)
    TextView batLevel;
    @BindView(R.id.bat_level_icon)
    ImageView batLevelIcon;
    @BindView(R.id.wifi_level_text)
    TextView wifiLevel;
    @BindView(R.id.wifi_level_icon)
    ImageView wifiLevelIcon;
    @BindView(R.id.control_box)
    ControlBox controlBox;
    @BindView(R.id.buzz_btn)
    ImageButton buzzBtn;
    @BindView(R.id.flight_time_text)
    TextView flightTime;
    @BindView(R.id.record_indicator)
    ImageView recordingIndicator;
    @BindView(R.id.record_btn)
    ImageButton recordBtn;
    @BindView(R.id.info_message)
    RelativeLayout infoMessage;
    @BindView(R.id.double_click_area)
    View doubleClickArea;
    @BindView(R.id.main_btn)
    MainButton mainButton;
    @BindView(R.id.thrust_stick_frame)
    FrameLayout thrustStickFrame;
    @BindView(R.id.roll_stick_frame)
    FrameLayout rollStickFrame;
    @BindView(R.id.thrust_stick)
    VerticalAxisJoystick thrustStick;
    @BindView(R.id.roll_stick)
    Joystick rollStick;
    @BindView(R.id.fpv_view_btn)
    View navFpv;
    @BindView(R.id.mogo_view_btn)
    View navMogo;
    @BindViews({R.id.record_btn, R.id.camera_btn, R.id.main_btn, R.id.thrust_stick_thumb})
    View[] buttons;

    private Unbinder unbinder;
    private PUFDroneDiscovery mDroneDiscovery;
    private PUFSurfaceView surfaceView;
    /**
     * Volatile, so the GL thread reading it sees the newest frame reference without locking.
     */
    private volatile Bitmap lastFrame;
    private GestureDetector launchGestureDetector;
    /**
     * A new one is made on each onResume, because an unsubscribed CompositeSubscription
     * immediately unsubscribes anything added to it later.
     */
    private CompositeSubscription droneSubscriptions;
    private Subscription timerIntervalSubscription;
    private Subscription recordingIntervalSubscription;
    /**
     * Non-null only while the return-home banner is repeating; removing its callbacks ends the
     * loop.
     */
    private Handler returnHomeHandler;
    /**
     * Non-null from the armed state until the throw timeout is cancelled.
     */
    private Handler throwToFlyHandler;
    /**
     * The last piloting code from the controller, 0 until one arrives; the codes are listed at
     * pilotingStateChanged.
     */
    private int pilotingState;
    @DroneState.ControlsState
    private int controlsState = DroneState.LOCKED;
    @DroneState.BuzzingState
    private int buzzingState = DroneState.NOT_BUZZING;
    /**
     * Whether the last reported level was at or below critical, so the warning sounds once for
     * each drop.
     */
    private boolean isBatteryLow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, because ButterKnife looks the bound views up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);

        BasicSoundEffects.get().init(getApplicationContext());
        mDroneDiscovery = PUFDroneDiscovery.getInstance(this);

        surfaceView = findViewById(R.id.joypad_surface_view);
        // The renderer pulls frames from this activity through pufRenderGetFrame.
        surfaceView.getRenderer().setDataProvider(this);
        surfaceView.switchRenderer(PUFDisplayListener.MODE_JOYPAD);

        initSticks();

        launchGestureDetector = new GestureDetector(this, new LaunchDoubleTapGestureDetection());
        doubleClickArea.setOnTouchListener((view, event) -> {
            // A disabled area leaves the touch unhandled and never feeds the detector, so no
            // launch can be triggered.
            if (!view.isEnabled()) {
                return false;
            }
            launchGestureDetector.onTouchEvent(event);
            // Kept so the detector sees the rest of the gesture and the second tap.
            return true;
        });

        // The control box and the stick frames are placed by layout; their rest positions are
        // read once it is done.
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the rest positions are read once and not on every later layout
                // pass.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onFirstLayout();
            }
        });

        // Controls stay off and the readouts show no connection until connectionChanged(true).
        setControlsEnabled(false);
        changeBatteryLevel(Config.Battery.LEVEL_NO_CONNECTION);
        changeWiFiLevel(Config.WiFi.LEVEL_NONE);
    }

    private void initSticks() {
        thrustStick.addJoystickListener(new JoystickListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onDrag(float degrees, float offset) {
                // Only the vertical part of the drag counts. With an offset of 1, 90 degrees gives
                // (1 + 1) / 2 = 1, the top, and 270 degrees gives 0; no offset gives the 0.5 rest.
                changeThrust((1f + offset * (float) Math.sin(Math.toRadians(degrees))) / 2f);
            }

            @Override
            public void onUp() {
                // Releasing the stick returns thrust to the centre of the track, not to zero.
                changeThrust(UI_THRUST_REST);
            }
        });
        rollStick.addJoystickListener(new JoystickListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onDrag(float degrees, float offset) {
                // Only the horizontal part counts: with an offset of 1, 0 degrees gives 1 (full
                // right) and 180 degrees gives -1.
                changeRoll(offset * (float) Math.cos(Math.toRadians(degrees)));
            }

            @Override
            public void onUp() {
                changeRoll(0f);
            }
        });
    }

    /**
     * The ui thrust runs from 0 (bottom of the track) to 1 (top).
     */
    final void changeThrust(float uiThrust) {
        // Both the drone and the control box get the translated thrust, not the 0 to 1 ui value.
        float thrust = Utils.translateUiThrust(uiThrust);
        mDroneDiscovery.getApi().setThrust(thrust);
        controlBox.setThrust(thrust);
    }

    /**
     * The roll runs from -1 (full left) to 1 (full right); the drone gets it scaled by the roll
     * limit, the control box the fraction.
     */
    final void changeRoll(float roll) {
        mDroneDiscovery.getApi().setRoll(roll * PUFPilot.rollLimitValue);
        controlBox.setRoll(roll);
    }

    private void onFirstLayout() {
        // Read here because the box's position and width are only known after layout.
        controlBox.setInitPos(controlBox.getX(), controlBox.getY());
        controlBox.setRollWidth(controlBox.getWidth());
        thrustStick.positionToStart();

        // The thrust stick follows the touch sideways only, so a touch still sets its height;
        // the roll stick centres itself on the touch.
        thrustStickFrame.setOnTouchListener(stickFrameTouchListener(thrustStick,
                new StickFrameListener(thrustStick, StickFrameListener.StickyConstraint.X_AXIS, Config.STICK_RESET_INTERVAL_DEFAULT_IN_MILLIS)));
        rollStickFrame.setOnTouchListener(stickFrameTouchListener(rollStick,
                new StickFrameListener(rollStick, StickFrameListener.StickyConstraint.BOTH, Config.STICK_RESET_INTERVAL_DEFAULT_IN_MILLIS)));
    }

    /**
     * A touch beside the stick moves the stick under it (while the controls are unlocked) and
     * then drives the stick for the rest of that touch.
     */
    private View.OnTouchListener stickFrameTouchListener(final Joystick stick, final StickFrameListener frameListener) {
        return (frame, event) -> {
            // Decided on the down only, so a touch that has begun also ends on the stick.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !(frame.isEnabled() && frame.isActivated())) {
                return false;
            }
            frameListener.onTouch(frame, event);
            // A copy is shifted, so the frame's own event keeps frame coordinates. Subtracting the
            // stick's position turns those coordinates into the stick's own.
            MotionEvent stickEvent = MotionEvent.obtain(event);
            stickEvent.offsetLocation(-stick.getX(), -stick.getY());
            boolean handled = stick.dispatchTouchEvent(stickEvent);
            // An event from obtain goes back to the pool once the stick is done with it.
            stickEvent.recycle();
            return handled;
        };
    }

    /**
     * Enabled follows the connection. The frame touch listener also needs the frames activated,
     * and activation follows the piloting state.
     */
    private void setControlsEnabled(boolean enabled) {
        thrustStickFrame.setEnabled(enabled);
        rollStickFrame.setEnabled(enabled);
        thrustStick.setEnabled(enabled);
        rollStick.setEnabled(enabled);
        buzzBtn.setEnabled(enabled);
        doubleClickArea.setEnabled(enabled);
        // The bound buttons include main_btn, which the next line narrows again.
        for (View button : buttons) {
            button.setEnabled(enabled);
        }
        // As in FPV mode, returning home only makes sense while flying.
        mainButton.setEnabled(enabled && pilotingState == 2);
    }

    private void setControlsState(@DroneState.ControlsState int state) {
        // Repeats are skipped, so the activated flags change only when the lock state flips.
        if (state != controlsState) {
            controlsState = state;
            boolean unlocked = state == DroneState.UNLOCKED;
            thrustStickFrame.setActivated(unlocked);
            rollStickFrame.setActivated(unlocked);
            thrustStick.setActivated(unlocked);
            rollStick.setActivated(unlocked);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Launch commands reach onLaunchCommand only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        setupDroneListeners();
        // The listener is set before the connectivity check, so the check's callbacks reach this
        // screen.
        DroneConnection.getInstance(this).setListener(this);
        DroneConnection.getInstance(this).initiateConnectivityCheck();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so no connection callback arrives after the drone listeners are gone.
        DroneConnection.getInstance(this).setListener(null);
        cancelDroneListeners();
        surfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the intervals and the handlers, so none of them touches a view after the bindings
        // are released.
        stopFlightTime();
        toggleRecording(false);
        stopReturnHomeMessage();
        cancelThrowToFly();
        unbinder.unbind();
    }

    private void setupDroneListeners() {
        PUFDroneControllerApi api = mDroneDiscovery.getApi();
        // Each stream drops values the main thread cannot take yet and delivers the rest on the
        // main thread, where the handlers change views.
        droneSubscriptions = new CompositeSubscription();
        droneSubscriptions.add(api.pilotingChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::pilotingStateChanged));
        droneSubscriptions.add(api.wifiLevel()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::changeWiFiLevel));
        droneSubscriptions.add(api.batteryLevel()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::changeBatteryLevel));
        droneSubscriptions.add(api.videoRecordingChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::toggleRecording));
        droneSubscriptions.add(api.buzzChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::buzzChanged));
        // Frames come through a plain listener rather than a stream; cancelDroneListeners clears
        // it again.
        api.setVideoFrameReceivedListener(this);
    }

    /**
     * The controller drops a listener only on its next event after unsubscribing, so the
     * listeners are cleared here as well.
     */
    private void cancelDroneListeners() {
        droneSubscriptions.unsubscribe();
        PUFDroneControllerApi api = mDroneDiscovery.getApi();
        api.setBatteryLevelListener(null);
        api.setWiFiSignalListener(null);
        api.setPilotingStateListener(null);
        api.setBuzzChangeListener(null);
        api.setVideoRecordingChangeListener(null);
        api.setVideoFrameReceivedListener(null);
    }

    @Override
    public void onConnected() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
        // connectionChanged always runs there.
        runOnUiThread(() -> connectionChanged(true));
    }

    @Override
    public void onDisconnected() {
        runOnUiThread(() -> connectionChanged(false));
    }

    final void connectionChanged(boolean connected) {
        isConnected = connected;
        setControlsEnabled(connected);
        if (connected) {
            // Reconnecting while armed or flying leaves the banner as it is.
            if (pilotingState == 0) {
                changeMessage(getString(R.string.message_launch_joypad), null, 0);
            }
        } else {
            // A lost connection ends the timer, the repeating banner and the throw timeout, and
            // resets the readouts to their no-connection form.
            stopFlightTime();
            stopReturnHomeMessage();
            cancelThrowToFly();
            changeBatteryLevel(Config.Battery.LEVEL_NO_CONNECTION);
            changeWiFiLevel(Config.WiFi.LEVEL_NONE);
            changeMessage(getString(R.string.message_searching_joypad), null, 0);
        }
    }

    @Override
    public void onSearching() {
        runOnUiThread(() -> changeMessage(getString(R.string.message_searching_joypad), null, 0));
    }

    @Override
    public void onFound() {
        runOnUiThread(() -> changeMessage(getString(R.string.message_found_joypad), null, 0));
    }

    @Override
    public void onFirmwareUpdate() {
        DroneConnection.getInstance(this).openFirmwareUpdateDialog(getSupportFragmentManager());
    }

    @Override
    public void onWifiSettingsEvent(WifiSelectionDialogEvent event) {
        DroneConnection.getInstance(this).showWifiSettingsDialog(event, getSupportFragmentManager());
    }

    /**
     * Called on the controller's frames thread; the GL thread takes the frame through
     * pufRenderGetFrame.
     */
    @Override
    public void onDroneVideoFrameReceived(Bitmap bitmap) {
        lastFrame = bitmap;
        // Asks for one more render; the GL thread then pulls lastFrame.
        surfaceView.requestRender();
    }

    @Override
    public Bitmap pufRenderGetFrame() {
        return lastFrame;
    }

    /**
     * A double tap on the double-click area asks for a throw-to-fly takeoff while landed, and
     * withdraws the request while the drone waits for the throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchCommand(LaunchCommandEvent event) {
        if (pilotingState == 0) {
            // The same call with 0 is what the throw timeout sends and what mainButtonPressed
            // sends while flying.
            mDroneDiscovery.getApi().setUserTakeoffState(1);
            changeMessage(THROW_TO_FLY, BasicSoundEffects.EVENT_CLEARED_FOR_TAKE_OFF, VIBRATION_DURATION);
        } else if (pilotingState == 5) {
            mDroneDiscovery.getApi().setUserTakeoffState(0);
        }
    }

    /**
     * State codes as in PUFpvActivity: 0 locked or landed, 5 armed and waiting for a throw, 2
     * flying.
     */
    final void pilotingStateChanged(int state) {
        pilotingState = state;
        // Any non-zero code unlocks the sticks, so they respond while armed as well as while
        // flying.
        setControlsState(state == 0 ? DroneState.LOCKED : DroneState.UNLOCKED);
        switch (state) {
            case 0:
                stopReturnHomeMessage();
                cancelThrowToFly();
                // The control box is zeroed here, whereas a released thrust stick sends the 0.5
                // rest.
                controlBox.setThrust(0f);
                controlBox.setRoll(0f);
                changeMessage(getString(R.string.message_launch_joypad), null, 0);
                stopFlightTime();
                break;
            case 5:
                // Return home is off while waiting for the throw.
                mainButton.setEnabled(false);
                // Without a throw within 7 s the takeoff request is withdrawn.
                throwToFlyHandler = new Handler();
                // The Handler made here posts to the main looper, because this method runs on the
                // main thread.
                throwToFlyHandler.postDelayed(() -> mDroneDiscovery.getApi().setUserTakeoffState(0), 7000);
                break;
            case 2:
                // Reaching flight cancels the throw timeout, so the 7 s withdrawal does not fire
                // in the air.
                cancelThrowToFly();
                startFlightTime();
                // The banner is hidden in flight; the return-home loop shows it again.
                infoMessage.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick(R.id.main_btn)
    public void mainButtonPressed(View button) {
        // Acts only in flight, and guards against a null controller.
        if (mDroneDiscovery.getApi() != null && pilotingState == 2) {
            mDroneDiscovery.getApi().setUserTakeoffState(0);
            // Repeats the banner and the announcement every 7 s until the drone has landed.
            stopReturnHomeMessage();
            returnHomeHandler = new Handler();
            // The first run is posted without a delay, so the banner and announcement come at
            // once; each run then queues the next.
            returnHomeHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeMessage(RETURNING_HOME, BasicSoundEffects.EVENT_RETURN_HOME, 0);
                    returnHomeHandler.postDelayed(this, 7000);
                }
            });
        }
    }

    @OnClick(R.id.buzz_btn)
    public void buzzPressed(View buzz) {
        // A confirmed or pending buzz is stopped; otherwise one is started. The SENT states mark a
        // command that buzzChanged has not yet confirmed.
        if (buzzingState == DroneState.BUZZING || buzzingState == DroneState.BUZZ_ON_SENT) {
            mDroneDiscovery.getApi().stopBuzzer();
            buzzingState = DroneState.BUZZ_OFF_SENT;
        } else {
            mDroneDiscovery.getApi().startBuzzer();
            buzzingState = DroneState.BUZZ_ON_SENT;
        }
    }

    final void buzzChanged(boolean isBuzzOn) {
        // The drone's report replaces any pending state.
        buzzingState = isBuzzOn ? DroneState.BUZZING : DroneState.NOT_BUZZING;
        buzzBtn.setActivated(isBuzzOn);
    }

    @OnClick(R.id.record_btn)
    public void recPressed(View record) {
        // Toggles from the controller's own recording flag. The button and indicator change only
        // when videoRecordingChange reports the change.
        boolean start = !mDroneDiscovery.getApi().isVideoRecording();
        // The sound plays only when setVideoRecording returns 0.
        if (mDroneDiscovery.getApi().setVideoRecording(start) == 0) {
            BasicSoundEffects.get().playSound(start ? BasicSoundEffects.EVENT_REC_ON : BasicSoundEffects.EVENT_REC_OFF, VIBRATION_DURATION);
        }
    }

    @OnClick(R.id.camera_btn)
    public void cameraPressed(View camera) {
        mDroneDiscovery.getApi().captureImage();
        BasicSoundEffects.get().playSound(BasicSoundEffects.EVENT_CAMERA, VIBRATION_DURATION);
    }

    @OnClick(R.id.fpv_view_btn)
    public void startFpvActivity() {
        startPufpvActivity(0);
    }

    @OnClick(R.id.mogo_view_btn)
    public void startFpvActivityMogo() {
        startPufpvActivity(1);
    }

    private void startPufpvActivity(int mode) {
        Intent fpv = new Intent(this, PUFpvActivity.class);
        // Mode 0 comes from the fpv button and mode 1 from the mogo button.
        fpv.putExtra("mode", mode);
        startActivity(fpv);
    }

    @OnClick(R.id.settings_button)
    public void startSettingsActivity() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The intro screen that opened this one is still beneath it.
     */
    @OnClick(R.id.back_button)
    public void backToIntroActivity() {
        finish();
    }

    final void changeBatteryLevel(int level) {
        // Shows "--%" and the plain icon; isBatteryLow keeps its value.
        if (level == Config.Battery.LEVEL_NO_CONNECTION) {
            batLevel.setText("--%");
            batLevelIcon.setImageResource(R.drawable.ic_bat);
            return;
        }
        // Each level picks the first threshold it does not exceed, so the checks must stay in
        // ascending order; a level above LEVEL_FULL falls back to the plain icon.
        batLevel.setText(String.format(Locale.getDefault(), "%d%%", level));

        // As in FPV mode, each icon is one step below the level it is named after.
        if (level <= Config.Battery.LEVEL_EMPTY)
            batLevelIcon.setImageResource(R.drawable.ic_bat_empty);
        else if (level <= Config.Battery.LEVEL_CRITICAL)
            batLevelIcon.setImageResource(R.drawable.ic_bat_7);
        else if (level <= Config.Battery.LEVEL_VERY_LOW)
            batLevelIcon.setImageResource(R.drawable.ic_bat_15);
        else if (level <= Config.Battery.LEVEL_LOW)
            batLevelIcon.setImageResource(R.drawable.ic_bat_25);
        else if (level <= Config.Battery.LEVEL_MID)
            batLevelIcon.setImageResource(R.drawable.ic_bat_50);
        else if (level <= Config.Battery.LEVEL_HIGH)
            batLevelIcon.setImageResource(R.drawable.ic_bat_75);
        else if (level <= Config.Battery.LEVEL_FULL)
            batLevelIcon.setImageResource(R.drawable.ic_bat_full);
        else
            batLevelIcon.setImageResource(R.drawable.ic_bat);

        // Warns once when the level drops to the critical one, again only after it has risen.
        boolean low = level <= Config.Battery.LEVEL_CRITICAL;
        if (low && !isBatteryLow) {
            BasicSoundEffects.get().playSound(BasicSoundEffects.EVENT_LOW_BATTERY, VIBRATION_DURATION);
        }
        // Updated on every reading, so a rise above critical re-arms the warning.
        isBatteryLow = low;
    }

    final void changeWiFiLevel(int level) {
        // Levels at or below LEVEL_NONE show "--dBM"; any other level prints as a number, for
        // example -60 as "-60dBM".
        if (level <= Config.WiFi.LEVEL_NONE) {
            wifiLevel.setText("--dBM");
        } else {
            wifiLevel.setText(String.format(Locale.getDefault(), "%ddBM", level));
        }

        // Thresholds are checked from the strongest down, so the first one the level reaches picks
        // the icon; anything below LEVEL_LOW shows no bars.
        if (level >= Config.WiFi.LEVEL_FULL)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_full);
        else if (level >= Config.WiFi.LEVEL_HIGH)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_lv2);
        else if (level >= Config.WiFi.LEVEL_LOW)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_lv1);
        else
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_none);
    }

    final void toggleRecording(boolean isRecording) {
        recordBtn.setActivated(isRecording);
        // The indicator blinks while recording.
        if (recordingIntervalSubscription == null && isRecording) {
            // Ticks 0, 1, 2 and so on come every 700 ms. Even ticks show the indicator and odd
            // ticks hide it, so it is on for 700 ms and off for 700 ms.
            recordingIntervalSubscription = Observable.interval(700, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> Utils.setViewVisibility(recordingIndicator, tick % 2 == 0));
        } else if (recordingIntervalSubscription != null && !isRecording) {
            // The null checks make repeated true or false reports harmless: at most one interval
            // runs, and stopping leaves the indicator hidden.
            recordingIntervalSubscription.unsubscribe();
            recordingIntervalSubscription = null;
            Utils.setViewVisibility(recordingIndicator, false);
        }
    }

    /**
     * The first tick, 0, arrives after 1 s and shows 00:00; tick 75 shows 01:15.
     */
    private void startFlightTime() {
        // Stopping first keeps a second entry into flight from running two timers.
        stopFlightTime();
        // Return home is possible only while the timer runs; stopFlightTime turns it off again.
        mainButton.setEnabled(true);
        // Elapsed seconds as mm:ss.
        timerIntervalSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(elapsed -> flightTime.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.SECONDS.toMinutes(elapsed), elapsed % 60)));
    }

    private void stopFlightTime() {
        mainButton.setEnabled(false);
        if (timerIntervalSubscription != null) {
            timerIntervalSubscription.unsubscribe();
            timerIntervalSubscription = null;
        }
    }

    private void stopReturnHomeMessage() {
        if (returnHomeHandler != null) {
            returnHomeHandler.removeCallbacksAndMessages(null);
            returnHomeHandler = null;
        }
    }

    private void cancelThrowToFly() {
        if (throwToFlyHandler != null) {
            throwToFlyHandler.removeCallbacksAndMessages(null);
            throwToFlyHandler = null;
        }
    }

    /**
     * Shows the banner with the title and, when given, plays the announcement.
     */
    private void changeMessage(String title, String announcement, int vibrationDuration) {
        // Expects the banner's first child to be an ImageView and its second a TextView; the
        // background is tinted red on every call.
        ImageView bg = (ImageView) infoMessage.getChildAt(0);
        bg.setColorFilter(ContextCompat.getColor(this, R.color.messageBackgroundRed));
        ((TextView) infoMessage.getChildAt(1)).setText(title);
        infoMessage.setVisibility(View.VISIBLE);

        // A null announcement shows the banner without sound.
        if (announcement != null) {
            BasicSoundEffects.get().playSound(announcement, vibrationDuration);
        }
    }
}
