/*
 * Shows the drone's live video in a Google VR view and flies the drone by phone tilt and presses
 * on the screen. The view runs in stereo for a headset, or in mono with an extra bottom bar in
 * mogo mode. Drone streams for piloting state, Wi-Fi, battery, recording and buzzer arrive as Rx
 * observables on the main thread and update the overlay widgets. The overlay layout is drawn into
 * a bitmap and handed to the renderer, which also receives each video frame. The stored piloting
 * state gates every touch command, and its changes attach or detach the accelerometer, start or
 * stop the flight timer and arm or clear the takeoff timeout.
 */
package com.quatezo.powerupfpv.fpv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatezo.powerupfpv.PUFMainActivity;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneConnection;
import com.quatezo.powerupfpv.drone.PUFDroneControllerApi;
import com.quatezo.powerupfpv.drone.PUFDroneDiscovery;
import com.quatezo.powerupfpv.drone.PUFPilot;
import com.quatezo.powerupfpv.events.WifiSelectionDialogEvent;
import com.quatezo.powerupfpv.fpv.noticedialog.PutPhoneInDeviceDialog;
import com.quatezo.powerupfpv.sound.BasicSoundEffects;
import com.quatezo.powerupfpv.utils.LongClickAction;
import com.quatezo.powerupfpv.utils.LongClickListener;
import com.quatezo.powerupfpv.utils.MultiTouchListener;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.views.ControlBox;
import com.quatezo.powerupfpv.views.MainButton;
import com.google.vr.sdk.base.AndroidCompat;
import com.google.vr.sdk.base.GvrActivity;
import com.google.vr.sdk.base.GvrView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Acts as the drone video frame listener, the connection listener (only disconnect does anything)
 * and the window's global layout listener, which redraws the overlay bitmap.
 */
public class PUFpvActivity extends GvrActivity implements PUFDroneControllerApi.PUFDroneVideoFrameReceivedListener, DroneConnection.ConnectionListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Banner text that changeBatteryLevel shows on each low-battery tick.
     */
    public static final String BATTERY_LOW = "BATTERY LOW";
    /**
     * Milliseconds of vibration passed to playSound and changeMessage for most alerts.
     */
    public static final int VIBRATION_DURATION = 300;
    private static final String TAG = "PUFpvActivity";
    /**
     * Hold times in milliseconds for the long-press actions. The raw touch listener also uses them
     * to sort a finished press: under 1500 ms takes a photo, 1500 to under 3000 ms starts return
     * home while flying, and 3000 ms or more does nothing there.
     */
    public static final int RELOCK_PRESS_TIME = 3000;
    public static final int UNLOCK_PRESS_TIME = 1500;
    /**
     * Smoothing factor for lowPass. Each accelerometer sample moves the filtered value 5% of the
     * way toward the new reading.
     */
    static final float ALPHA = 0.05f;

    @BindView(R.id.bat_level_icon_fpv)
    ImageView batteryLevelIcon;
    @BindView(R.id.wifi_level_icon_fpv)
    ImageView wifiLevelIcon;
    @BindView(R.id.wifi_level_text_fpv)
    TextView wifiLevelText;
    @BindView(R.id.bat_level_text_fpv)
    TextView batteryLevelText;
    @BindView(R.id.record_indicator)
    ImageView recordingIndicator;
    @BindView(R.id.flight_time_text)
    TextView flightTime;
    @BindView(R.id.record_indicator_mogo)
    ImageView recordingIndicatorMogo;
    @BindView(R.id.flight_time_text_mogo)
    TextView flightTimeMogo;
    /**
     * Enabled only while the flight timer runs: startFlightTime enables it, while initGvrView,
     * state 5 and stopFlightTime disable it.
     */
    @BindView(R.id.main_btn)
    MainButton mainButton;
    /**
     * Mirrors the roll and thrust sent to the drone. Roll is shown unscaled, and both are reset to
     * zero in piloting state 0.
     */
    @BindView(R.id.control_box_fpv)
    ControlBox controlBox;
    /**
     * Never shown directly on screen; it is drawn offscreen into overlayBitmap on every global
     * layout pass.
     */
    @BindView(R.id.overlay_fpv)
    LinearLayout overlayLayout;

    /**
     * changeMessage depends on the child order here: child 0 must be the ImageView that is tinted,
     * and child 1 the TextView for the title.
     */
    @BindView(R.id.info_message)
    RelativeLayout infoMessage;
    /**
     * Buzz button for headset mode; buzzerBtn is the mogo-mode one. buzzChanged sets their
     * activated state from the drone.
     */
    @BindView(R.id.buzz_btn)
    ImageButton buzzBtn;
    @BindView(R.id.buzzer_btn)
    ImageButton buzzerBtn;
    @BindView(R.id.mogo_mode_bottom_view)
    View mogoBottomView;
    @BindView(R.id.fpv_nav_back)
    ImageButton fpvNavBack;

    @OnClick(R.id.fpv_nav_back)
    public void onFpvBackPressed() {
        this.onBackPressed();
    }

    @OnClick(R.id.exit_mogo_btn)
    public void onMogoBackPressed() {
        this.onBackPressed();
    }

    @OnClick(R.id.home_btn)
    public void onHomeBtnClicked() {
        // Acts only while flying (state 2) and with an API present. Sending takeoff state 0 from
        // here is what starts return home.
        if (mDroneDiscovery.getApi() != null && pilotingState == 2) {
            mDroneDiscovery.getApi().setUserTakeoffState(0);
            // The runnable reposts itself every 7 s, so the RETURNING HOME banner and sound repeat
            // until stopReturnHomeMessage clears the handler. That happens when the piloting state
            // goes back to 0. A loop already running is stopped first, so only one runs.
            stopReturnHomeMessage();
            returnHomeHandler = new Handler();
            returnHomeHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.setViewVisibility(infoMessage, true);
                    changeMessage(ContextCompat.getColor(PUFpvActivity.this, R.color.messageBackgroundRed), "RETURNING HOME", BasicSoundEffects.EVENT_RETURN_HOME, 0);
                    returnHomeHandler.postDelayed(this, 7000);
                }
            });
        }
    }

    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;
    private float[] magnetic;
    /**
     * Filtered accelerometer vector. It stays null until the first sample, and after that lowPass
     * updates it in place.
     */
    private float[] gravity;
    private float[] rotationMatrix;
    private float[] orientationResult;
    private PUFDroneDiscovery mDroneDiscovery;
    private Vibrator vibrator;
    /**
     * Last state reported by pilotingChange, starting at 0. Touch actions read it, so it must be
     * stored before any state handling.
     */
    private int pilotingState;
    /**
     * Non-null only while the return-home banner loop is active; stopReturnHomeMessage clears it.
     */
    private Handler returnHomeHandler;
    /**
     * Holds the 7 s takeoff timeout started in state 5.
     */
    private Handler throwToFlyHandler;
    /**
     * Set from the intent extra "mode" before initGvrView runs, because initGvrView reads it.
     */
    private boolean isMogoMode;
    /**
     * True until the first global layout pass, which records the control box geometry once.
     */
    private boolean isInitOverlayLayout = true;
    private Bitmap overlayBitmap;
    private FpvRenderer renderer;
    private GvrView gvrView;
    private boolean isRecording = false;
    private Subscription timerIntervalSubscription;
    private Subscription recordingIntervalSubscription;
    private Subscription batteryWarningSubscription;
    /**
     * CompositeSubscription.clear unsubscribes its members but leaves the composite usable, so
     * onResume can add new subscriptions to it after onPause.
     */
    private final CompositeSubscription droneSubscriptions = new CompositeSubscription();
    private PutPhoneInDeviceDialog putPhoneDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fpv_activity_layout);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // Mode 1 selects mogo mode; missing extras or any other value selects headset mode.
        if (extras != null && extras.getInt("mode", 0) == 1) {
            isMogoMode = true;
            initGvrView();
        } else {
            isMogoMode = false;
            initGvrView();
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        initSensorsDetection();

        // Must be set before setupDroneListeners, which reads it.
        mDroneDiscovery = PUFDroneDiscovery.getInstance(this);

        setupDroneListeners();

        DroneConnection.getInstance(this).setListener(this);

        DroneConnection.getInstance(this).initiateConnectivityCheck();

        View rootView = getWindow().getDecorView().getRootView();
        // The listener fires on every layout pass of the whole window, so the overlay bitmap is
        // rebuilt whenever any view in it changes layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        final SharedPreferencesManager preferencesManager = new SharedPreferencesManager(getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE));
        putPhoneDialog = new PutPhoneInDeviceDialog(this);
        // The dialog is shown on each launch until the user ticks the checkbox and presses OK.
        // Pressing OK without the tick only dismisses it.
        if (preferencesManager.getUserPutPhoneInDevicePopup()) {
            putPhoneDialog.show();

            TextView tvTitle = putPhoneDialog.findViewById(R.id.tv_title);
            tvTitle.setText(isMogoMode ? getResources().getString(R.string.put_phone_in_mogo) : getResources().getString(R.string.put_phone_in_cardboard));
            RxView.clicks(putPhoneDialog.findViewById(R.id.ok_button))
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void click) {
                            if (putPhoneDialog.isCheckBoxChecked()) {
                                preferencesManager.setUserPutPhoneInDevicePopup(false);
                            }
                            putPhoneDialog.dismiss();

                        }
                    });
        }
    }

    @Override
    public void onConnected() {

    }

    /**
     * Stops the low-battery warning. After 4 s the renderer's last video frame is replaced with
     * the splash image.
     */
    @Override
    public void onDisconnected() {

        cancelBatteryWarning();

        // Bound to the main looper, so the splash swap runs on the main thread whichever thread
        // reports the disconnect.
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
                renderer.setBitmap(bitmap);
            }
        }, 4000);
    }

    @Override
    public void onFound() {

    }

    @Override
    public void onSearching() {

    }

    @Override
    public void onFirmwareUpdate() {

    }

    @Override
    public void onWifiSettingsEvent(WifiSelectionDialogEvent event) {

    }

    /**
     * Configures the GVR view: RGBA at 8 bits per channel with no depth or stencil buffer, async
     * reprojection and distortion correction off, and the touch listeners attached. Headset mode
     * turns stereo on. Mogo mode turns it off, shows the bottom bar and hides the back button,
     * buzz button, flight time and recording indicator, whose mogo copies are used instead.
     */
    private void initGvrView() {
        gvrView = findViewById(R.id.gvr_view);
        gvrView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        mainButton.setEnabled(false);

        renderer = new FpvRenderer(this);
        gvrView.setRenderer(renderer);
        gvrView.setAsyncReprojectionEnabled(false);

        if (isMogoMode) {
            gvrView.setStereoModeEnabled(false);
            mogoBottomView.setVisibility(View.VISIBLE);
            fpvNavBack.setVisibility(View.GONE);
            buzzBtn.setVisibility(View.GONE);
            flightTime.setVisibility(View.GONE);
            recordingIndicator.setVisibility(View.GONE);
        } else {
            gvrView.setStereoModeEnabled(true);
            mogoBottomView.setVisibility(View.GONE);
            fpvNavBack.setVisibility(View.VISIBLE);
            buzzBtn.setVisibility(View.VISIBLE);
        }
        AndroidCompat.setSustainedPerformanceMode(this, true);
        gvrView.setDistortionCorrectionEnabled(false);


        // All tap and long-press piloting actions come from touches on the video view itself.
        gvrView.setOnTouchListener(setTouchListeners());
        // Hands the view to GvrActivity, which then drives it through the activity lifecycle.
        setGvrView(gvrView);
    }

    /**
     * Only builds the listener. Registration happens in attachSensors, so tilt does not steer
     * until the drone is armed.
     */
    private void initSensorsDetection() {
        sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                //Smooths small movements out
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // The values array is cloned because the framework may reuse SensorEvent
                    // objects. The first clone becomes the filter state, and later ones are
                    // blended into it in place.
                    gravity = lowPass(event.values.clone(), gravity);
                }

                if (gravity != null) {
                    // Converts the filtered gravity vector into pilot values read at INDEX_THRUST
                    // and INDEX_ROLL. Roll and thrust are sent to the drone on every sensor event,
                    // including non-accelerometer ones once gravity exists.
                    final float[] pilotValues = Utils.translateGravitySensorData(gravity);
                    final float thrust = pilotValues[Utils.INDEX_THRUST];

                    // Only the value sent to the drone is scaled by rollLimitValue; the control
                    // box gets the raw roll.
                    float rollValue = pilotValues[Utils.INDEX_ROLL] * PUFPilot.rollLimitValue;
                    mDroneDiscovery.getApi().setRoll(rollValue);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controlBox.setRoll(pilotValues[Utils.INDEX_ROLL]);
                        }
                    });

                    mDroneDiscovery.getApi().setThrust(thrust);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controlBox.setThrust(thrust);
                        }
                    });

                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }


    @NonNull
    private MultiTouchListener setTouchListeners() {
        MultiTouchListener multiTouchListener = new MultiTouchListener();

        multiTouchListener.addListener(new LongClickListener(UNLOCK_PRESS_TIME, new LongClickAction() {
            @Override
            public void runAction() {
                // In state 0 a long press requests takeoff (state 1) and shows THROW TO FLY. In
                // state 5 it withdraws the pending takeoff, and other states are ignored.
                if (mDroneDiscovery != null && pilotingState == 0) {
                    mDroneDiscovery.getApi().setUserTakeoffState(1);
                    BasicSoundEffects.get().playSound(BasicSoundEffects.EVENT_REC_ON, VIBRATION_DURATION);

                    changeMessage(ContextCompat.getColor(PUFpvActivity.this, R.color.messageBackgroundRed), "THROW TO FLY", BasicSoundEffects.EVENT_CLEARED_FOR_TAKE_OFF, VIBRATION_DURATION);
                } else if (mDroneDiscovery != null && pilotingState == 5) {
                    mDroneDiscovery.getApi().setUserTakeoffState(0);
                }
            }
        }));


        //relock action
        multiTouchListener.addListener(new LongClickListener(RELOCK_PRESS_TIME, new LongClickAction() {
            @Override
            public void runAction() {
                // Only while flying: motor mode 0 is sent to the drone.
                if (mDroneDiscovery != null && pilotingState == 2) {
                    mDroneDiscovery.getApi().setPilotingMotorMode(0);
                }
            }
        }));

        // A one-element array lets the anonymous listener change the value. It holds the press
        // start time after DOWN and the press duration after UP.
        final long[] timeElapsed = {0};
        multiTouchListener.addListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction keeps pointer index bits for secondary fingers, so only the first
                // finger down and the last finger up match these checks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    timeElapsed[0] = System.currentTimeMillis();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    timeElapsed[0] = System.currentTimeMillis() - timeElapsed[0];

                    // For example, a press of 800 ms takes a photo, one of 2000 ms starts return
                    // home if flying, and one of 3500 ms matches neither branch.
                    if (timeElapsed[0] < UNLOCK_PRESS_TIME) {
                        if (mDroneDiscovery.getApi() != null) {
                            mDroneDiscovery.getApi().captureImage();
                            BasicSoundEffects.get().playSound(BasicSoundEffects.EVENT_CAMERA, VIBRATION_DURATION);
                        }

                    } else if (timeElapsed[0] < RELOCK_PRESS_TIME) {

                        if (mDroneDiscovery.getApi() != null && pilotingState == 2) {
                            mDroneDiscovery.getApi().setUserTakeoffState(0);
                            // Same self-reposting 7 s loop as the home button; an earlier loop is
                            // stopped before the new Handler replaces it.
                            stopReturnHomeMessage();
                            returnHomeHandler = new Handler();
                            returnHomeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.setViewVisibility(infoMessage, true);
                                    changeMessage(ContextCompat.getColor(PUFpvActivity.this, R.color.messageBackgroundRed), "RETURNING HOME", BasicSoundEffects.EVENT_RETURN_HOME, 0);
                                    returnHomeHandler.postDelayed(this, 7000);
                                }
                            });
                        }
                    }
                }

                // Returns false from this listener for every event, including presses it has acted
                // on.
                return false;
            }
        });

        return multiTouchListener;
    }


    /**
     * Exponential smoothing. The output array is changed in place and returned, so the caller's
     * field keeps the same array. For example, with output 9.0, input 10.0 and ALPHA 0.05, the
     * result is 9.0 + 0.05 × 1.0 = 9.05. A null output returns the input unchanged, which seeds
     * the filter. Both arrays are read at the same indices, up to input.length.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Retints and retitles the info banner without changing its visibility. The sound is skipped
     * when announcement is null, and the phone vibrates for the given duration.
     */
    private void changeMessage(int background, String title, String announcement, int vibrationDuration) {
        ImageView bg = (ImageView) infoMessage.getChildAt(0);
        bg.setColorFilter(background);


        TextView message = ((TextView) infoMessage.getChildAt(1));
        message.setText(title);

        if (announcement != null) {
            BasicSoundEffects.get().playSound(announcement, 0);
        }

        vibrator.vibrate(vibrationDuration);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores the connection listener and drone subscriptions that onPause removed.
        DroneConnection.getInstance(this).setListener(this);

        setupDroneListeners();
        // onPause unregistered the accelerometer; it drives roll and thrust again while armed or
        // flying.
        if (pilotingState != 0) {
            attachSensors();
        }
    }

    /**
     * This is called from both onCreate and onResume. The Subscriptions are kept in
     * droneSubscriptions, which cancelDroneListeners unsubscribes along with clearing the
     * listeners and the video frame listener.
     */
    private void setupDroneListeners() {
        // Each stream drops values the main thread cannot keep up with, and is observed on the
        // main thread so its handler can touch views directly.
        droneSubscriptions.add(mDroneDiscovery.getApi().pilotingChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        pilotingStateChanged(state);
                    }
                }));


        droneSubscriptions.add(mDroneDiscovery.getApi().wifiLevel()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer level) {
                        changeWiFiLevel(level);
                    }
                }));

        droneSubscriptions.add(mDroneDiscovery.getApi().batteryLevel()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer level) {
                        changeBatteryLevel(level);
                    }
                }));

        droneSubscriptions.add(mDroneDiscovery.getApi().videoRecordingChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isRecording) {
                        toggleRecording(isRecording);
                    }
                }));

        droneSubscriptions.add(mDroneDiscovery.getApi().buzzChange()
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isBuzzOn) {
                        buzzChanged(isBuzzOn);
                    }
                }));

        // Video frames come through this listener interface rather than Rx; cancelDroneListeners
        // sets it back to null.
        mDroneDiscovery.getApi().setVideoFrameReceivedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        detachSensors();

        cancelBatteryWarning();
        cancelDroneListeners();
    }

    private void detachSensors() {
        sensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * Acts only on a running warning. The field is reset to null so changeBatteryLevel can start a
     * new one. The banner is hidden through runOnUiThread, so the view change happens on the UI
     * thread whichever thread calls this.
     */
    private void cancelBatteryWarning() {
        if (batteryWarningSubscription != null && !batteryWarningSubscription.isUnsubscribed()) {
            batteryWarningSubscription.unsubscribe();
            batteryWarningSubscription = null;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.setViewVisibility(infoMessage, false);
                }
            });
        }
    }


    /**
     * clear rather than unsubscribe keeps droneSubscriptions reusable. The direct API listeners
     * are also set to null, so no callbacks reach this activity while it is paused.
     */
    private void cancelDroneListeners() {
        droneSubscriptions.clear();
        mDroneDiscovery.getApi().setVideoFrameReceivedListener(null);
        mDroneDiscovery.getApi().setBatteryLevelListener(null);
        mDroneDiscovery.getApi().setWiFiSignalListener(null);
        mDroneDiscovery.getApi().setPilotingStateListener(null);
        mDroneDiscovery.getApi().setBuzzChangeListener(null);
        mDroneDiscovery.getApi().setVideoRecordingChangeListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerIntervalSubscription != null && !timerIntervalSubscription.isUnsubscribed()) {
            timerIntervalSubscription.unsubscribe();
        }

        if (recordingIntervalSubscription != null && !recordingIntervalSubscription.isUnsubscribed()) {
            recordingIntervalSubscription.unsubscribe();
        }

        stopReturnHomeMessage();
    }

    /**
     * The button's activated state follows the drone's buzzer as reported through buzzChange. A
     * press starts the buzzer when the button is inactive and stops it when active; the button
     * only changes look once the drone reports back.
     */
    @OnClick(R.id.buzz_btn)
    public void buzzPressed(View buzz) {
        if (!buzz.isActivated()) {
            mDroneDiscovery.getApi().startBuzzer();
        } else {
            mDroneDiscovery.getApi().stopBuzzer();
        }
    }

    /**
     * The mogo-mode twin of buzzPressed, with the same toggle rule.
     */
    @OnClick(R.id.buzzer_btn)
    public void buzzerPressed(View buzz) {
        if (!buzz.isActivated()) {
            mDroneDiscovery.getApi().startBuzzer();
        } else {
            mDroneDiscovery.getApi().stopBuzzer();
        }
    }

    @Override
    public void onDroneVideoFrameReceived(Bitmap bitmap) {
        renderer.setBitmap(bitmap);
    }

    @Override
    public void onGlobalLayout() {
        if (isInitOverlayLayout) {
            controlBox.setInitPos(controlBox.getX(), controlBox.getY());
            controlBox.setRollWidth(findViewById(R.id.horizon_indicator_fpv).getWidth() / 2);

            if (PUFMainActivity.isConnected)
                changeBatteryLevel(mDroneDiscovery.getApi().getBatteryLevel());
            isInitOverlayLayout = false;
        }

        overlayBitmap = Bitmap.createBitmap(overlayLayout.getWidth(), overlayLayout.getHeight(), Bitmap.Config.ARGB_8888);
        updateOverlay();
    }


    /**
     * Updates the battery text and icon. At 30% or less it starts one repeating warning, first
     * fired 7 s later and then every 7 s; above 30% it cancels the warning. Icons step down one
     * band, so 40 shows ic_bat_25, 20 shows ic_bat_15, 98 shows full, anything above 100 shows the
     * plain icon, and any value at or below 7 shows empty.
     */
    final void changeBatteryLevel(int level) {
        if (level <= 30) {
            // The null check keeps a single warning running while the level stays low;
            // cancelBatteryWarning nulls the field again.
            if (batteryWarningSubscription == null) {
                batteryWarningSubscription = Observable.interval(7000, TimeUnit.MILLISECONDS)
                        .onBackpressureDrop()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long tick) {
                                // observeOn already delivers on the main thread, so runOnUiThread
                                // runs this block straight away.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.setViewVisibility(infoMessage, true);
                                        changeMessage(ContextCompat.getColor(PUFpvActivity.this, R.color.messageBackgroundRed), BATTERY_LOW, BasicSoundEffects.EVENT_LOW_BATTERY, VIBRATION_DURATION);

                                        // On the main looper, a second 400 ms vibration follows
                                        // 300 ms after the first. The banner hides after 5 s, so
                                        // each 7 s cycle shows it for about 5 s and hides it for
                                        // about 2 s.
                                        Handler handler = new Handler(Looper.myLooper());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                vibrator.vibrate(400);
                                            }
                                        }, 300);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.setViewVisibility(infoMessage, false);
                                            }
                                        }, 5000);
                                    }
                                });
                            }
                        });
            }
        } else if (level > 30) {
            cancelBatteryWarning();
        }

        // For example, a level of 42 shows "42%".
        batteryLevelText.setText(String.format("%d%%", level));

        if (level <= 7)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_empty);
        else if (level <= 15)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_7);
        else if (level <= 25)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_15);
        else if (level <= 50)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_25);
        else if (level <= 75)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_50);
        else if (level <= 97)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_75);
        else if (level <= 100)
            batteryLevelIcon.setImageResource(R.drawable.ic_bat_full);
        else
            batteryLevelIcon.setImageResource(R.drawable.ic_bat);
    }

    /**
     * Draws the current overlay layout into overlayBitmap and passes it to the renderer. It runs
     * from onGlobalLayout, so widget changes reach the rendered overlay when a layout pass follows
     * them.
     */
    private synchronized void updateOverlay() {
        Canvas canvas = new Canvas(overlayBitmap);
        overlayLayout.draw(canvas);
        renderer.setOverlay(overlayBitmap);
    }

    /**
     * Only the button for the current mode reflects the buzzer, and that state is what the buzz
     * click handlers read.
     */
    final void buzzChanged(boolean isBuzzOn) {
        if (isMogoMode)
            buzzerBtn.setActivated(isBuzzOn);
        else
            buzzBtn.setActivated(isBuzzOn);
    }

    /**
     * The level is shown as dBm, so -45 gives "-45dBM" and the lv2 icon. Bands: -30 or more is
     * full, -60 to -31 is lv2, -80 to -61 is lv1, and below -80 is none.
     */
    final void changeWiFiLevel(int level) {
        wifiLevelText.setText(String.format("%ddBM", level));

        if (level >= -30)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_full);
        else if (level >= -60)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_lv2);
        else if (level >= -80)
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_lv1);
        else
            wifiLevelIcon.setImageResource(R.drawable.ic_wifi_none);
    }

    /**
     * Blinks the mode's recording indicator every 700 ms, visible on even ticks and hidden on odd
     * ones. A repeated true while blinking is ignored, and false stops the blink, hides the
     * indicator and nulls the subscription so the next true starts a new one.
     */
    final void toggleRecording(boolean isRecording) {
        this.isRecording = isRecording;

        if (recordingIntervalSubscription == null && isRecording) {
            recordingIntervalSubscription = Observable.interval(700, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long tick) {
                            Utils.setViewVisibility(isMogoMode ? recordingIndicatorMogo : recordingIndicator, tick % 2 == 0);
                        }
                    });

        } else if (recordingIntervalSubscription != null && !isRecording) {
            recordingIntervalSubscription.unsubscribe();
            Utils.setViewVisibility(isMogoMode ? recordingIndicatorMogo : recordingIndicator, false);
            recordingIntervalSubscription = null;
        }
    }

    /**
     * Reacts to three states. State 0 disarms, 5 is armed and waiting for the throw, and 2 is
     * flying; any other value is only stored.
     */
    final void pilotingStateChanged(int state) {
        pilotingState = state;
        switch (state) {
            case 0:
                // Disarm: stops the return-home loop and tilt input, zeroes the control box, shows
                // the unlock message without sound, stops the timer and stops recording.
                stopReturnHomeMessage();
                detachSensors();

                controlBox.setThrust(0f);
                controlBox.setRoll(0f);


                infoMessage.setVisibility(View.VISIBLE);
                changeMessage(ContextCompat.getColor(this, R.color.messageBackgroundRed), getString(R.string.message_unlock_fpv), null, 0);

                stopFlightTime();
                mDroneDiscovery.getApi().setVideoRecording(false);

                break;
            case 5:
                // The main button stays disabled while waiting for the throw; state 2 enables it
                // through startFlightTime.
                mainButton.setEnabled(false);

                // If no transition to flying (state 2) happens within 7 s, the takeoff request is
                // withdrawn automatically. State 2 cancels this timeout, and a repeated state 5
                // replaces it.
                if (throwToFlyHandler != null) {
                    throwToFlyHandler.removeCallbacksAndMessages(null);
                }
                throwToFlyHandler = new Handler();
                throwToFlyHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDroneDiscovery.getApi().setUserTakeoffState(0);
                    }
                }, 7000);

                // The accelerometer starts driving roll and thrust only from the armed state
                // onward. It is unregistered again in state 0 and in onPause, and onResume
                // registers it again.
                attachSensors();

                // Recording is started when the drone is armed and stopped again in state 0.
                mDroneDiscovery.getApi().setVideoRecording(true);

                break;
            case 2:
                startFlightTime();

                if (throwToFlyHandler != null) {
                    throwToFlyHandler.removeCallbacksAndMessages(null);
                    throwToFlyHandler = null;
                }
                // Hides the THROW TO FLY banner once the drone is flying.
                infoMessage.setVisibility(View.GONE);
                break;
        }
    }

    private void attachSensors() {
        // Registers at SENSOR_DELAY_NORMAL, so roll and thrust update at that rate.
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * Removes all pending runnables, including the loop's own repost, and nulls the handler so a
     * new loop can start. The banner itself stays until something else changes or hides it.
     */
    private void stopReturnHomeMessage() {
        if (returnHomeHandler != null) {
            returnHomeHandler.removeCallbacksAndMessages(null);
            returnHomeHandler = null;
        }
    }

    /**
     * Disables the main button and stops the timer ticks. The flight time text keeps its last
     * value, and in mogo mode the recording indicator is left visible.
     */
    private void stopFlightTime() {
        mainButton.setEnabled(false);
        if (timerIntervalSubscription != null) {
            timerIntervalSubscription.unsubscribe();
            if (isMogoMode)
                Utils.setViewVisibility(recordingIndicatorMogo, true);
        }
    }

    /**
     * Each tick blinks the mode's recording indicator, visible on even seconds, and writes the
     * elapsed time to that mode's flight time text.
     */
    private void startFlightTime() {
        mainButton.setEnabled(true);

        // Elapsed seconds are formatted as mm:ss. For example, 75 gives 01:15. Minutes are not
        // wrapped, so flights past 99 minutes show three digits. A timer already running is
        // replaced.
        if (timerIntervalSubscription != null) {
            timerIntervalSubscription.unsubscribe();
        }
        timerIntervalSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long elapsed) {
                        if (isMogoMode) {
                            Utils.setViewVisibility(recordingIndicatorMogo, elapsed % 2 == 0);
                            flightTimeMogo.setText(
                                    String.format(Locale.getDefault(), "%02d:%02d",
                                            TimeUnit.SECONDS.toMinutes(elapsed),
                                            TimeUnit.SECONDS.toSeconds(elapsed) % 60
                                    ));

                        } else {
                            Utils.setViewVisibility(recordingIndicator, elapsed % 2 == 0);
                            flightTime.setText(
                                    String.format(Locale.getDefault(), "%02d:%02d",
                                            TimeUnit.SECONDS.toMinutes(elapsed),
                                            TimeUnit.SECONDS.toSeconds(elapsed) % 60
                                    ));
                        }
                    }
                });
    }
}
