/*
 * Drives one Parrot PowerUp drone through the ARSDK device controller as a process-wide singleton.
 * prepare must run first: it builds the controller, the two FTP sessions behind SdCardModule and
 * the frames thread, and before that most command methods only log or return a failure value.
 * Commands go out through the PowerUp or common feature. Drone replies arrive in
 * onCommandReceived, which routes them to single-slot listeners, Prefs, EventBus or the Rx
 * observables that install themselves as those listeners. Video frames are decoded to bitmaps off
 * the SDK callback thread, and close, dispose and destroy each release different pieces.
 */
package com.quatezo.powerupfpv.drone;

import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.events.CheckFirmwareUpdateEvent;
import com.quatezo.powerupfpv.settings.WifiChannel;
import com.quatezo.powerupfpv.video.DroneMediaItemMeta;
import com.quatezo.powerupfpv.video.MediaDownloadListener;
import com.quatezo.powerupfpv.video.SdCardModule;
import com.quatezo.powerupfpv.views.Prefs;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_ERROR_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_NETWORK_WIFISCAN_BAND_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTINGSTATE_MOTORMODECHANGED_MODE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE_ENUM;
import com.parrot.arsdk.arcommands.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DEVICE_STATE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_ERROR_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary;
import com.parrot.arsdk.arcontroller.ARControllerCodec;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARControllerException;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARDeviceControllerListener;
import com.parrot.arsdk.arcontroller.ARDeviceControllerStreamListener;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.parrot.arsdk.arcontroller.ARFeaturePowerup;
import com.parrot.arsdk.arcontroller.ARFrame;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;
import com.parrot.arsdk.ardiscovery.ARDiscoveryService;
import com.parrot.arsdk.ardiscovery.receivers.ARDiscoveryServicesDevicesListUpdatedReceiver;
import com.parrot.arsdk.arutils.ARUTILS_DESTINATION_ENUM;
import com.parrot.arsdk.arutils.ARUTILS_FTP_TYPE_ENUM;
import com.parrot.arsdk.arutils.ARUtilsException;
import com.parrot.arsdk.arutils.ARUtilsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * The same object is registered in prepare as both the controller listener and the stream
 * listener, so it receives every state change, command report and video frame the controller emits
 * until close detaches it.
 */
public class PUFDroneController implements PUFDroneControllerApi, ARDeviceControllerListener, ARDeviceControllerStreamListener {

    /**
     * Created lazily by getInstance and set back to null by destroy, after which the next
     * getInstance builds a fresh object; until that constructor runs, PUFPilot.droneController
     * still points at the old one.
     */
    private static PUFDroneController instance = null;

    private static String TAG = "PUFDroneController";
    // Starts at the app-wide setting; setMinRssiTriggerForBuzzer changes it later.
    int mBuzzerRssiMinTrigger = PUFPilot.buzzerMinRssiTrigger;


    private Context context;

    private ServiceConnection mArdiscoveryServiceConnection;
    private ARDiscoveryService mArdiscoveryService;
    private ARDiscoveryServicesDevicesListUpdatedReceiver mArdiscoveryServicesDevicesListUpdatedReceiver;

    /**
     * Null until prepare creates it; every command method checks it, and mostly its PowerUp
     * feature too, before sending, which is what turns calls made before prepare into no-ops.
     */
    ARDeviceController mDeviceController;

    /**
     * Last thrust and roll inputs the controller accepted; a rejected send leaves the previous
     * value, so the getters report what was successfully sent rather than what was last requested.
     */
    float mThrustValue;
    float mRollValue;

    /**
     * Written only by the listener that batteryLevel() installs, so a listener set directly with
     * setBatteryLevelListener leaves getBatteryLevel at the last value seen through the
     * observable, or 0 before any.
     */
    private int lastBatteryLevel;

    /**
     * Each listener slot holds exactly one listener; the setters and the Rx observables below
     * write the same fields, so subscribing replaces a listener set directly and a later setter
     * call replaces a subscriber's listener.
     */
    PUFDroneVideoFrameReceivedListener mVideoFrameReceivedListener;
    PUFDroneBatterLevelListener mBatteryLevelListener;
    PUFDroneWiFiSignalListener mWiFiSignalListener;
    PUFDroneConnectionListener mConnectionListener;
    PUFDroneUserTakeoffListener mUserTakeoffListener;
    private PUFDronePilotingStateChangeListener pilotingStateChangeListener;

    private VideoRecordingChangeListener videoRecordingChangeListener;
    private PUFDroneBuzzChangeListener buzzChangeListener;
    /**
     * Bound to the main looper in prepare; onCommandReceived posts run-id updates through it, so
     * mCurrentRunId is only written on the main thread.
     */
    private Handler mHandler;
    /**
     * Run id last reported by the drone; getLastFlightMedias uses it to request that run's media
     * and falls back to the day's media when it is null or empty.
     */
    private String mCurrentRunId;
    /**
     * Two separate generic FTP sessions to the drone, both opened in prepare against
     * deviceService, handed together to SdCardModule and closed in dispose.
     */
    private ARUtilsManager mFtpListManager;
    private ARUtilsManager mFtpQueueManager;
    private SdCardModule mSDCardModule;
    /**
     * Created once in the constructor and never replaced, so each SdCardModule built by a later
     * prepare gets this same object, and listeners added through addMediaDownloadListener carry
     * over across reconnections.
     */
    private MediaDownloadListener mSDCardModuleListener;
    /**
     * Reflects the last recording request the controller accepted in setVideoRecording; the
     * drone's own VIDEOSTATECHANGEDV2 reports go to videoRecordingChangeListener and do not change
     * this flag.
     */
    boolean mIsVideoRecording = false;
    /**
     * Last mode passed to setPilotingMotorMode; updateIgnoreState sends a motor mode without
     * touching it, and the drone's motor-mode reports are only logged.
     */
    int mMotorModeState;
    /**
     * Local copy of the user takeoff state, set to 0 by the constructor and by each prepare, and
     * written before any send in setUserTakeoffState.
     */
    int mUserTakeoffState;
    /**
     * Background thread and handler that decode video frames; prepare replaces both, while destroy
     * quits the thread but leaves the handler set, so later posts fail instead of queueing.
     */
    HandlerThread mHandlerThread;
    Handler mFrameThreadHandler;
    /**
     * Holds one frame's bytes between onFrameReceived on the SDK thread and the decode on the
     * frames thread; the processing flag keeps a second frame from overwriting it in between.
     */
    byte[] mFramesLastData;
    /**
     * Volatile because it is raised on the SDK callback thread and lowered on the frames thread or
     * in prepare, and each side must see the other's write for frame dropping to work.
     */
    volatile boolean mIsProcessingFrameMessage = false;


    /**
     * Stored by wifiScan only when the scan command was actually sent, and invoked when the
     * drone's scan list arrives in onCommandReceived; each new scan replaces it.
     */
    private WifiScanCallback wifiScanCallback;
    /**
     * Compared with the text of the reported Wi-Fi selection type to decide the boolean that
     * Prefs.saveWifiState stores.
     */
    public static final String AUTO = "Auto selection 2.4ghz";

    /**
     * Kept from prepare so dispose closes the FTP sessions against the same service they were
     * opened with.
     */
    private ARDiscoveryDeviceService deviceService;

    /**
     * Private so instances come only from getInstance; it registers itself in PUFPilot
     * immediately, so settings calls can reach this object before prepare has created any device
     * controller.
     */
    private PUFDroneController(Context context) {
        this.context = context;
        mSDCardModuleListener = new MediaDownloadListener(context);
        mUserTakeoffState = 0;
        // Settings changes (PUFSettingsActivity) reach the controller through PUFPilot.
        PUFPilot.droneController = this;
    }

    /**
     * The class is a process-wide singleton. The application context is stored on every call, so a
     * passed Activity is never held and cannot leak. The listener fields outlive any single
     * screen, and destroy drops the static reference and ends the frames thread; it does not
     * release the controller or FTP resources.
     */
    public static PUFDroneController getInstance(Context context) {
        if (instance == null) {
            instance = new PUFDroneController(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();

        return instance;
    }

    public void destroy() {
        instance = null;
        // A destroyed instance decodes no more frames, so its frames thread ends.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    /**
     * Builds the whole connection for a discovered device. Calling it again replaces the
     * controller, both FTP managers, the SdCardModule and the frames thread; the previous
     * controller and FTP sessions are not closed here, which is the job of close and dispose.
     */
    @Override
    public void prepare(ARDiscoveryDevice device, ARDiscoveryDeviceService service) {
        try {
            mUserTakeoffState = 0;
            // If the constructor throws, mDeviceController keeps its earlier value, CONNECTED is
            // not reported, and the rest of prepare still runs, including FTP and frame-thread
            // setup.
            mDeviceController = new ARDeviceController(device);
            mDeviceController.addListener(this);
            mDeviceController.addStreamListener(this);
            Log.d(TAG, "Device controller created.");
            if (mConnectionListener != null) {
                // Reported once the controller object exists; the STOPPED callback below reports
                // DISCONNECTED.
                mConnectionListener.onDroneConnectionStateChange(PUFDroneConnectionListener.STATE_CONNECTED, this);
            }

        } catch (ARControllerException e) {
            e.printStackTrace();
        }

        deviceService = service;

        // The run-id branch of onCommandReceived posts to this handler, so it has to exist before
        // start() lets reports flow.
        mHandler = new Handler(context.getMainLooper());

        // Both sessions target the same drone service; if either initFtp throws, mSDCardModule is
        // not replaced, so the media calls keep using whatever module existed before, or do
        // nothing if it is still null.
        try {
            mFtpListManager = new ARUtilsManager();
            mFtpQueueManager = new ARUtilsManager();

            mFtpListManager.initFtp(context, deviceService, ARUTILS_DESTINATION_ENUM.ARUTILS_DESTINATION_DRONE, ARUTILS_FTP_TYPE_ENUM.ARUTILS_FTP_TYPE_GENERIC);
            mFtpQueueManager.initFtp(context, deviceService, ARUTILS_DESTINATION_ENUM.ARUTILS_DESTINATION_DRONE, ARUTILS_FTP_TYPE_ENUM.ARUTILS_FTP_TYPE_GENERIC);

            mSDCardModule = new SdCardModule(mFtpListManager, mFtpQueueManager);
            mSDCardModule.addListener(mSDCardModuleListener);
        } catch (ARUtilsException e) {
            Log.e(TAG, "Exception", e);
        }


        // Only one frames thread exists at a time: the previous looper is stopped before the new
        // thread starts.
        if (mFrameThreadHandler != null) {
            mFrameThreadHandler.getLooper().quit();
            mFrameThreadHandler = null;
            mHandlerThread = null;
            // A frame pending on the old looper is never decoded, so it must not hold the flag.
            mIsProcessingFrameMessage = false;
        }

        // The thread is started before its looper is requested; HandlerThread.getLooper waits
        // until a started thread's looper is ready, so the Handler is never built on a missing
        // looper.
        mHandlerThread = new HandlerThread("Frames handler");
        mHandlerThread.start();
        mFrameThreadHandler = new Handler(mHandlerThread.getLooper());

    }

    /**
     * Stops the controller, detaches this object as listener and stream listener, unregisters
     * receivers and hands discovery-service teardown to a background thread; the controller object
     * and the FTP sessions are left for dispose.
     */
    @Override
    public void close() {
        stop();

        if (mDeviceController != null) {
            mDeviceController.removeListener(this);
            mDeviceController.removeStreamListener(this);
        }

        unregisterReceivers();

        closeServices();
    }

    /**
     * Nulls the receiver after unregistering it, so a repeated call finds nothing to do.
     */
    private void unregisterReceivers() {
        if (mArdiscoveryServicesDevicesListUpdatedReceiver != null) {
            LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
            localBroadcastMgr.unregisterReceiver(mArdiscoveryServicesDevicesListUpdatedReceiver);
            mArdiscoveryServicesDevicesListUpdatedReceiver = null;
        }
    }

    /**
     * stop and unbindService run on a new thread, so close returns at once; the field is cleared
     * only after both calls have finished on that thread.
     */
    private void closeServices() {
        Log.d(TAG, "closeServices ...");
        if (mArdiscoveryService != null) {
            new Thread(() -> {
                mArdiscoveryService.stop();
                context.getApplicationContext().unbindService(mArdiscoveryServiceConnection);
                mArdiscoveryService = null;
            }).start();

        }

    }


    /**
     * Thrust is scaled by 100 into a signed byte: 0.5 sends 50 and 1.0 sends 100. The
     * float-to-byte cast goes through int, so 1.3 becomes 130 and wraps to -126; only inputs
     * within about -1.28 to 1.27 arrive as given.
     */
    @Override
    public boolean setThrust(float thrustValue) {
        boolean isSuccess = false;

        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {

            ARCONTROLLER_ERROR_ENUM error = mDeviceController.getFeaturePowerup().setPilotingPCMDThrottle((byte) (thrustValue * 100));

            if (error == ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK) {
                isSuccess = true;

                // Stores the unscaled input, so getThrustValue returns 0.5 rather than the 50 that
                // was sent.
                mThrustValue = thrustValue;
            } else {
                Log.e(TAG, "** setThrust: Error in 'setPilotingPCMDSpeed' = " + error);
            }

        } else {
            Log.w(TAG, "** setThrust: PowerUp feature is null !");
        }
        return isSuccess;
    }

    /**
     * Unlike thrust, roll is cast straight to a byte with no scaling, so fractions are dropped
     * toward zero: 25.7 sends 25 and -0.9 sends 0. Only a send the controller accepts updates
     * mRollValue.
     */
    @Override
    public boolean setRoll(float rollValue) {
        boolean isSuccess = false;

        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {

            ARCONTROLLER_ERROR_ENUM error = mDeviceController.getFeaturePowerup().setPilotingPCMDRoll((byte) rollValue);

            if (error == ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK) {
                isSuccess = true;

                mRollValue = rollValue;
            } else {
                Log.e(TAG, "** setRoll: Error in 'setPilotingPCMDSpeed' = " + error);
            }

        } else {
            Log.w(TAG, "** setRoll: PowerUp feature is null !");
        }
        return isSuccess;
    }


    /**
     * Has no body; the start command is sent by setVideoRecording(true).
     */
    @Override
    public void startRecording() {

    }

    @Override
    public int getUserTakeoffState() {
        return mUserTakeoffState;
    }

    /**
     * The local state changes before the availability check, so getUserTakeoffState returns the
     * new value even when nothing reached the drone; the int is narrowed to a byte for the
     * command.
     */
    @Override
    public void setUserTakeoffState(int newState) {
        mUserTakeoffState = newState;

        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {

            mDeviceController.getFeaturePowerup().sendPilotingUserTakeOff((byte) newState);

        } else {
            Log.w(TAG, "** setUserTakeoffState: PowerUp feature is null !");
        }
    }

    /**
     * The mode is stored first, like the takeoff state, and converted with the SDK enum's
     * getFromValue only when a controller is there to send it.
     */
    @Override
    public void setPilotingMotorMode(int mode) {

        mMotorModeState = mode;
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeaturePowerup().sendPilotingMotorMode(ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.getFromValue(mode));
        } else {
            Log.w(TAG, "** setPilotingMotorMode: PowerUp feature is null !");
        }

    }

    /**
     * Sent through the common feature; Prefs is updated only when a COUNTRYCHANGED report arrives
     * in onCommandReceived, not by this call.
     */
    @Override
    public void setCountry(String country) {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeatureCommon().sendSettingsCountry(country);
        } else {
            Log.w(TAG, "** setCountry: PowerUp feature is null !");
        }
    }

    /**
     * Always requests manual selection on the 2.4 GHz band; the channel is narrowed to a byte, so
     * 6 sends 6 while values above 127 wrap negative.
     */
    @Override
    public void setChannel(int channel) {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeaturePowerup().sendNetworkSettingsWifiSelection(
                    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_MANUAL,
                    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_2_4GHZ,
                    (byte) channel
            );
        } else {
            Log.w(TAG, "** setChannel: PowerUp feature is null !");
        }
    }

    /**
     * Band 2.4 GHz and channel 1 are sent in both cases; only the selection type switches between
     * automatic and manual.
     */
    @Override
    public void setWifiAutoMode(boolean isAuto) {
        if(mDeviceController != null && mDeviceController.getFeaturePowerup() != null){
            mDeviceController.getFeaturePowerup().sendNetworkSettingsWifiSelection(
                    isAuto ? ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_AUTO :
                            ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_TYPE_MANUAL,
                    ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_ENUM.ARCOMMANDS_POWERUP_NETWORKSETTINGS_WIFISELECTION_BAND_2_4GHZ,
                    (byte) 1
            );
        }else{
            Log.w(TAG, "** setWifiAutoMode: PowerUp feature is null !");
        }
    }

    /**
     * Results come back later as WIFISCANLISTCHANGED in onCommandReceived, which calls the stored
     * callback; with no controller the callback is neither stored nor ever called.
     */
    @Override
    public void wifiScan(WifiScanCallback callback) {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeaturePowerup().sendNetworkWifiScan(
                    ARCOMMANDS_POWERUP_NETWORK_WIFISCAN_BAND_ENUM.ARCOMMANDS_POWERUP_NETWORK_WIFISCAN_BAND_2_4GHZ);

            wifiScanCallback = callback;
        }
    }


    /**
     * start sends nothing itself; when the controller later reports RUNNING, onStateChanged
     * switches video streaming on.
     */
    @Override
    public void start() {
        if (mDeviceController != null) {
            mDeviceController.start();
        }
    }

    @Override
    public void stop() {
        if (mDeviceController != null) {
            mDeviceController.stop();
        }
    }

    /**
     * Returns 0 when the controller accepts the command, the SDK error's numeric value when it
     * rejects it, and -1 when no controller or PowerUp feature exists. The drone's own recording
     * state is reported separately through videoRecordingChangeListener.
     */
    @Override
    public int setVideoRecording(boolean isStart) {
        Log.d(TAG, "** setVideoRecording: " + isStart);
        int errorVal = -1;

        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {

            ARCONTROLLER_ERROR_ENUM error = mDeviceController.getFeaturePowerup().sendMediaRecordVideoV2((isStart) ?
                    ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_ENUM.ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_START :
                    ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_ENUM.ARCOMMANDS_POWERUP_MEDIARECORD_VIDEOV2_RECORD_STOP);

            if (error == ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK) {
                errorVal = 0;

                mIsVideoRecording = isStart;
            } else {
                errorVal = error.getValue();
                Log.e(TAG, "setVideoRecording ( " + isStart + ") : Error = " + errorVal);
            }

        }
        return errorVal;
    }

    /**
     * Uses the same return convention as setVideoRecording, 0, the SDK error value or -1, and
     * tracks no picture state.
     */
    @Override
    public int captureImage() {
        Log.d(TAG, "** captureImage");
        int errorVal = -1;
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {

            ARCONTROLLER_ERROR_ENUM error = mDeviceController.getFeaturePowerup().sendMediaRecordPictureV2();

            if (error == ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK) {
                errorVal = 0;
            } else {
                errorVal = error.getValue();
                Log.e(TAG, "captureImage  : Error = " + errorVal);
            }

        }
        return errorVal;
    }

    @Override
    public float getThrustValue() {
        return mThrustValue;
    }

    @Override
    public float getRollValue() {
        return mRollValue;
    }

    @Override
    public int getBatteryLevel() {
        return lastBatteryLevel;
    }

    @Override
    public boolean isVideoRecording() {
        return mIsVideoRecording;
    }

    /**
     * Replaces the single battery listener; passing null stops battery reports and also cuts off
     * any batteryLevel() subscriber, since both share this slot.
     */
    @Override
    public void setBatteryLevelListener(PUFDroneBatterLevelListener batteryLevelListener) {
        mBatteryLevelListener = batteryLevelListener;
    }

    @Override
    public void setWiFiSignalListener(PUFDroneWiFiSignalListener wiFiSignalListener) {
        mWiFiSignalListener = wiFiSignalListener;
    }

    @Override
    public void setUserTakeoffListener(PUFDroneUserTakeoffListener userTakeoffListener) {
        mUserTakeoffListener = userTakeoffListener;
    }

    @Override
    public void setConnectionListener(PUFDroneConnectionListener connectionListener) {
        mConnectionListener = connectionListener;
    }

    @Override
    public void setVideoFrameReceivedListener(PUFDroneVideoFrameReceivedListener videoFrameReceived) {
        mVideoFrameReceivedListener = videoFrameReceived;
    }

    @Override
    public void setVideoRecordingChangeListener(VideoRecordingChangeListener videoRecordingChangeListener) {
        this.videoRecordingChangeListener = videoRecordingChangeListener;
    }

    @Override
    public void setPilotingStateListener(PUFDronePilotingStateChangeListener listener) {
        pilotingStateChangeListener = listener;
    }

    @Override
    public void setBuzzChangeListener(PUFDroneBuzzChangeListener listener) {
        buzzChangeListener = listener;
    }

    /**
     * Sends 1 to turn the buzzer on, while stopBuzzer sends 0; the drone's BUZZCHANGED report
     * later reaches buzzChangeListener. onCommandReceived also calls this on low RSSI.
     */
    @Override
    public void startBuzzer() {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeaturePowerup().sendSoundsBuzz((byte) 1);
        }
    }

    @Override
    public void stopBuzzer() {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            mDeviceController.getFeaturePowerup().sendSoundsBuzz((byte) 0);
        }
    }

    /**
     * Kept so updateIgnoreState has the choice to send: true maps to the FORCED motor mode and
     * false to NORMAL.
     */
    boolean mIgnoreSensor = false;

    @Override
    public void ignoreGSensor(boolean ignore) {
        mIgnoreSensor = ignore;
        updateIgnoreState();
    }

    /**
     * Sends the motor mode derived from mIgnoreSensor; with no controller the flag is still kept
     * and nothing is sent.
     */
    protected void updateIgnoreState() {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            Log.d(TAG, "updateIgnoreState: " + mIgnoreSensor);
            mDeviceController.getFeaturePowerup().sendPilotingMotorMode(mIgnoreSensor ?
                    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_FORCED :
                    ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_ENUM.ARCOMMANDS_POWERUP_PILOTING_MOTORMODE_MODE_NORMAL);
        }
    }

    /**
     * Only changes the threshold compared against incoming RSSI reports; with a trigger of -80, a
     * report of -81 starts the buzzer and -80 does not, because the test is strict.
     */
    @Override
    public void setMinRssiTriggerForBuzzer(int minRssi) {
        mBuzzerRssiMinTrigger = minRssi;
    }

    /**
     * true selects the QUALITY video mode and false PERFORMANCE; Prefs is updated from the drone's
     * VIDEOMODECHANGED report, not from this call.
     */
    @Override
    public void enableHighVideoQuality(boolean enable) {
        if (mDeviceController != null && mDeviceController.getFeaturePowerup() != null) {
            Log.d(TAG, "enableHighVideoQuality: " + enable);
            mDeviceController.getFeaturePowerup().sendVideoSettingsVideoMode(enable ?
                    ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_QUALITY :
                    ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_ENUM.ARCOMMANDS_POWERUP_VIDEOSETTINGS_VIDEOMODE_MODE_PERFORMANCE);
        }
    }

    /**
     * Has no body; the stop command is sent by setVideoRecording(false).
     */
    public void endRecording() {

    }

    /**
     * Each subscription installs its own listener in the single battery slot, so a later
     * subscriber or setter displaces an earlier one. The subscriber is never completed, and after
     * it unsubscribes the listener is cleared only when the next battery report arrives. This is
     * the only path that updates lastBatteryLevel.
     */
    @Override
    public Observable<Integer> batteryLevel() {
        return Observable.create(subscriber -> {
           PUFDroneControllerApi.PUFDroneBatterLevelListener listener = level -> {
               if(subscriber.isUnsubscribed()){
                   setBatteryLevelListener(null);
               }else{
                 lastBatteryLevel = level;
                 subscriber.onNext(level);
               }
           };
           setBatteryLevelListener(listener);
        });
    }

    /**
     * Follows the batteryLevel pattern on the Wi-Fi slot, including the lazy clearing on the next
     * report after unsubscription; subscribers also receive WIFI_SIGNAL_NONE when the controller
     * stops.
     */
    @Override
    public Observable<Integer> wifiLevel() {
        return Observable.create(subscriber -> {
            PUFDroneControllerApi.PUFDroneWiFiSignalListener listener = level -> {
              if(subscriber.isUnsubscribed()){
                  setWiFiSignalListener(null);
              }else{
                  subscriber.onNext(level);
              }
            };
            setWiFiSignalListener(listener);
        });
    }

    /**
     * Writes the field directly rather than through setBuzzChangeListener, with the same effect;
     * each value is true when the drone reports a non-zero buzz state.
     */
    @Override
    public Observable<Boolean> buzzChange() {
        return Observable.create(subscriber -> {
           PUFDroneControllerApi.PUFDroneBuzzChangeListener listener  = isBuzzing -> {
               if(subscriber.isUnsubscribed()){
                   buzzChangeListener = null;
               }else{
                   subscriber.onNext(isBuzzing);
               }
           };
           buzzChangeListener = listener;
        });
    }

    /**
     * Emits the raw int of the flying-state enum from FLYINGSTATECHANGED reports, under the same
     * single-slot and lazy-clearing rules as batteryLevel.
     */
    @Override
    public Observable<Integer> pilotingChange() {
        return Observable.create(subscriber -> {
            PUFDronePilotingStateChangeListener listener = state -> {
                if(subscriber.isUnsubscribed()) {
                    setPilotingStateListener(null);
                } else {
                    subscriber.onNext(state);
                }
            };
           setPilotingStateListener(listener);
        });
    }

    /**
     * Emits true only when the drone reports the STARTED recording state and false for every other
     * state.
     */
    @Override
    public Observable<Boolean> videoRecordingChange() {
        return Observable.create(subscriber -> {
            VideoRecordingChangeListener listener = isRecording -> {
              if(subscriber.isUnsubscribed()){
                  videoRecordingChangeListener = null;
              }else{
                  subscriber.onNext(isRecording);
              }
            };
            videoRecordingChangeListener = listener;
        });
    }

    /**
     * Releases the SDK controller and closes both FTP sessions against the stored service; the
     * fields keep the released objects until the next prepare replaces them.
     */
    public void dispose(){
        if(mDeviceController != null){
            mDeviceController.dispose();
        }

        if(mFtpListManager != null){
            mFtpListManager.closeFtp(context, deviceService);
        }

        if(mFtpQueueManager != null){
            mFtpQueueManager.closeFtp(context, deviceService);
        }
    }

    /**
     * Falls back to today's media when no run id has been received yet. Like the other media
     * calls it does nothing when prepare could not set up the FTP sessions.
     */
    public void getLastFlightMedias() {
        // Copied once so the null-or-empty test and the request use the same value even if a new
        // run id is posted meanwhile.
        String runId = mCurrentRunId;
        if (mSDCardModule == null) {
            return;
        }
        if ((runId != null) && !runId.isEmpty()) {
            mSDCardModule.getFlightMedias(runId);
        } else {
            Log.e(TAG, "RunID not available, fallback to the day's medias");
            mSDCardModule.getTodaysFlightMedias();
        }
    }

    /**
     * Delegates to SdCardModule, which reports through the given callback; when no module exists
     * nothing is requested and the callback never runs.
     */
    public void getFlightMediasMeta(boolean withThumbnail, SdCardModule.OnProcessFinishedListener callback){
        if(mSDCardModule != null){
            mSDCardModule.getAllFlightMediaMeta(withThumbnail, callback);
        }
    }

    /**
     * deleteAfterDownload is passed straight through; the module was given the shared
     * MediaDownloadListener in prepare, whose listeners are managed by the add and remove methods
     * below.
     */
    public void downloadMedias(List<DroneMediaItemMeta> items, boolean deleteAfterDownload){
        if(mSDCardModule != null){
            mSDCardModule.downloadSelectedMedia(items, deleteAfterDownload);
        }
    }

    /**
     * Skipped without notice when no module exists, like the other media calls.
     */
    public void deleteMedia(List<DroneMediaItemMeta> items){
        if(mSDCardModule != null){
            mSDCardModule.deleteMediaItems(items);
        }
    }

    /**
     * Also called from onStateChanged on STOPPED, so a media listing in progress is cancelled when
     * the connection drops.
     */
    public void cancelGetLastFlightMedias() {
        if(mSDCardModule != null){
            mSDCardModule.cancelGetFlightMedias();
        }
    }

    /**
     * Works even before prepare, since the shared listener exists from construction, and a
     * registration survives later reconnections.
     */
    public void addMediaDownloadListener(MediaDownloadListener.Listener listener){
        mSDCardModuleListener.addListener(listener);
    }

    public void removeMediaDownloadListener(MediaDownloadListener.Listener listener){
        mSDCardModuleListener.removeListener(listener);
    }


    /**
     * Only RUNNING and STOPPED trigger actions; the other states are just logged.
     */
    @Override
    public void onStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState, ARCONTROLLER_ERROR_ENUM error) {
        switch (newState) {
            case ARCONTROLLER_DEVICE_STATE_RUNNING:
                Log.d(TAG, "onStateChanged: ARCONTROLLER_DEVICE_STATE_RUNNING");
                // Sent at every RUNNING, so frames start reaching onFrameReceived after each
                // start.
                mDeviceController.getFeaturePowerup().sendMediaStreamingVideoEnable((byte) 1);
                break;
            case ARCONTROLLER_DEVICE_STATE_STOPPED:
                Log.d(TAG, "onStateChanged: ARCONTROLLER_DEVICE_STATE_STOPPED");

                if(mConnectionListener != null) {
                    mConnectionListener.onDroneConnectionStateChange(PUFDroneConnectionListener.STATE_DISCONNECTED, this);
                }

                if(mWiFiSignalListener != null){
                    // Sent on disconnect; it lies far below any real RSSI and below the default
                    // buzzer trigger of -80.
                    mWiFiSignalListener.onDroneWiFiSignalChange(PUFDroneWiFiSignalListener.WIFI_SIGNAL_NONE);
                }

                // Does nothing when no SdCardModule exists, as when prepare's FTP setup failed.
                cancelGetLastFlightMedias();
                break;
            case ARCONTROLLER_DEVICE_STATE_STARTING:
                Log.d(TAG, "onStateChanged: ARCONTROLLER_DEVICE_STATE_STARTING");
                break;
            case ARCONTROLLER_DEVICE_STATE_STOPPING:
                Log.d(TAG, "onStateChanged: ARCONTROLLER_DEVICE_STATE_STOPPING");
                break;
            default:
                Log.d(TAG, "onStateChanged: unknown state = " + newState);
                break;
        }
    }

    @Override
    public void onExtensionStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState,
                                        ARDISCOVERY_PRODUCT_ENUM product, String name, ARCONTROLLER_ERROR_ENUM error) {
        Log.d(TAG, "onExtensionStateChanged. new state = " + newState + ", product = " + product + ", name = " + name);
    }

    /**
     * Dispatches one drone report by its key. The first chain needs a dictionary and reads its
     * single-key argument set; the second chain, for the scan list, product version and storage
     * list, runs even when the dictionary is null and checks it itself, and its two lists hold one
     * argument set per entry walked over values().
     */
    @Override
    public void onCommandReceived(ARDeviceController deviceController, ARCONTROLLER_DICTIONARY_KEY_ENUM commandKey, ARControllerDictionary elementDictionary) {

        if (elementDictionary != null) {


            if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED) {
                // if event received is the battery update
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    // The percentage is forwarded as the boxed Integer it arrived as; it reaches
                    // lastBatteryLevel only through the batteryLevel() listener.
                    Integer batValue = (Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED_PERCENT);


                    if(mBatteryLevelListener != null){
                        mBatteryLevelListener.onDroneBatteryLevelChange(batValue);
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE_ENUM state =
                            ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE_ENUM.getFromValue(
                                    (Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE));

                    // The error value is converted but not kept; only the state decides what the
                    // listener receives.
                    ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_ERROR_ENUM.getFromValue(
                            (Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_ERROR));

                    Log.d(TAG, " ============================================ Video state changed :" + state );
                    if(videoRecordingChangeListener != null){
                        videoRecordingChangeListener.onStateChanged(
                                state == ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE_ENUM.ARCOMMANDS_POWERUP_MEDIARECORDSTATE_VIDEOSTATECHANGEDV2_STATE_STARTED);
                    }

                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_RUNSTATE_RUNIDCHANGED) {
                if (elementDictionary != null) {
                    ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                    if (args != null) {
                        String runID = (String) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_RUNSTATE_RUNIDCHANGED_RUNID);
                        // Posted to the main-looper handler created in prepare, so mCurrentRunId
                        // is only ever written on the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentRunId = runID;
                            }
                        });
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED) {
                // Received a command feedback for the user's country
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    String code = (String) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_COUNTRYCHANGED_CODE);
                    Log.d(TAG, "country channel changed to " + code);

                    // The raw code is mapped through Config.Countries.getCountryByCode, and Prefs
                    // stores whatever that returns rather than the code string.
                    Prefs.saveCountrySelection(context, Config.Countries.getCountryByCode(code));
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    ARCOMMANDS_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE_ENUM mode =
                            ARCOMMANDS_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE_ENUM.getFromValue(
                                    (Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE));

                    // saveQualityState receives true when the drone reports the PERFORMANCE mode
                    // and false for any other mode.
                    Prefs.saveQualityState(context, mode == ARCOMMANDS_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE_ENUM.ARCOMMANDS_POWERUP_VIDEOSETTINGSSTATE_VIDEOMODECHANGED_MODE_PERFORMANCE);
                    Log.d(TAG, "Video Quality changed to " + mode);

                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED) {
                // if event received is the wifi signal update
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    final Integer wifiValue = (Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_WIFISIGNALCHANGED_RSSI);


                    if (wifiValue != null && mWiFiSignalListener != null) {
                        // The listener sees every non-null report, including ones that also
                        // trigger the buzzer below.
                        mWiFiSignalListener.onDroneWiFiSignalChange(wifiValue);
                    }

                    // A signal below the trigger sounds the buzzer, so the plane can be found.
                    if (wifiValue != null && wifiValue < mBuzzerRssiMinTrigger) {
                        // Each report under the trigger sends another buzz-on command; nothing in
                        // this method sends buzz-off when the signal recovers.
                        startBuzzer();
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_SOUNDSSTATE_BUZZCHANGED) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    // The enabled argument is narrowed to a byte and any non-zero value counts as
                    // buzzing, so 1 gives true and 0 gives false.
                    byte enabled = (byte) ((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_SOUNDSSTATE_BUZZCHANGED_ENABLED)).intValue();
                    if (buzzChangeListener != null) {
                        buzzChangeListener.onBuzzChange(enabled != 0);
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    ARCOMMANDS_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM state =
                            ARCOMMANDS_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.
                                    getFromValue((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_FLYINGSTATECHANGED_STATE));
                    if (pilotingStateChangeListener != null) {
                        // The enum's numeric value is forwarded, matching the Integer stream of
                        // pilotingChange().
                        pilotingStateChangeListener.onDronePilotingStateChange(state.getValue());
                    }

                    Log.d(TAG, "onCommandReceived: state = " + state.toString());
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_LINKQUALITYCHANGED) {
                if (elementDictionary != null) {
                    ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                    if (args != null) {
                        // Link quality is only logged; no listener or field receives it.
                        int quality =
                                (int) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_LINKQUALITYCHANGED_QUALITY);
                        Log.d(TAG, "onCommandReceived: wifi link quality " + quality);
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_MOTORMODECHANGED) {
                if (elementDictionary != null) {
                    ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                    if (args != null) {
                        ARCOMMANDS_POWERUP_PILOTINGSTATE_MOTORMODECHANGED_MODE_ENUM mode =
                                ARCOMMANDS_POWERUP_PILOTINGSTATE_MOTORMODECHANGED_MODE_ENUM.
                                        getFromValue((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_PILOTINGSTATE_MOTORMODECHANGED_MODE));
                        // Only logged; mMotorModeState is not updated from the drone's report.
                        Log.d(TAG, "onCommandReceived: motor mode changed: " + mode.toString());
                    }
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED) {
                if (elementDictionary != null) {
                    ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                    if (args != null) {

                        ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE_ENUM type =
                                ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE_ENUM.
                                        getFromValue((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_TYPE));

                        ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND_ENUM band =
                                ARCOMMANDS_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND_ENUM.
                                        getFromValue((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_BAND));

                        byte channel =
                                (byte) ((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSETTINGSSTATE_WIFISELECTIONCHANGED_CHANNEL)).intValue();

                        // The channel is saved as decimal text, so 6 becomes "6"; the auto flag is
                        // true only when the type's text equals AUTO, and the band is read for the
                        // log alone.
                        Prefs.saveWifiState(context, type.toString().equals(AUTO));
                        Prefs.saveChannelSelection(context, String.valueOf(channel));

                        Log.d(TAG, "onCommandReceived: wifi-channel type = " + type.toString() +
                                " band = " + band.toString() +
                                " channel = " + channel);
                    }
                }
            }
        } else {
            Log.e(TAG, "elementDictionary is null");
        }


        // Sits outside the first chain, so it is reached even with a null dictionary; a null or
        // empty list is ignored and wifiScanCallback is not called.
        if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED) {
            if (elementDictionary != null && elementDictionary.size() > 0) {
                List<WifiChannel> channels = new ArrayList<>();
                // Each argument set describes one scanned network and becomes a WifiChannel of
                // SSID, RSSI narrowed to short and channel narrowed to byte; the band is converted
                // and then dropped.
                for (ARControllerArgumentDictionary<Object> args : elementDictionary.values()) {
                    if (args != null) {
                        String ssid =
                                (String) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_SSID);

                        short rssi =
                                (short) ((int) ((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_RSSI)));

                        ARCOMMANDS_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND_ENUM.
                                getFromValue((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_BAND));

                        byte channel =
                                (byte) ((Integer) args.get(ARFeaturePowerup.ARCONTROLLER_DICTIONARY_KEY_POWERUP_NETWORKSTATE_WIFISCANLISTCHANGED_CHANNEL)).intValue();

                        channels.add(new WifiChannel(ssid, rssi, channel));
                    }
                }

                // The array is sized to the entries actually kept, which leaves out null argument
                // sets.
                WifiChannel[] wifiChannels = new WifiChannel[channels.size()];
                wifiScanCallback.onChannelsScanned(channels.toArray(wifiChannels));
            }
        } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED) {
            if (elementDictionary != null) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    String software =
                            (String) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_SOFTWARE);

                    String hardware =
                            (String) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_SETTINGSSTATE_PRODUCTVERSIONCHANGED_HARDWARE);

                    // The software version is saved and then posted as a CheckFirmwareUpdateEvent
                    // on the default EventBus; the hardware version is only logged.
                    Prefs.saveFirmwareVersion(context, software);

                    EventBus.getDefault().post(new CheckFirmwareUpdateEvent(software));

                    Log.d(TAG, "onCommandReceived: software version = " + software + " hardware version = " + hardware);
                }
            }
        } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED) {
            if (elementDictionary != null && elementDictionary.size() > 0) {
                for (ARControllerArgumentDictionary<Object> args : elementDictionary.values()) {
                    if (args != null) {
                        // Any non-null storage entry marks the SD card as inserted, before and
                        // regardless of its plugged and full values, which are only logged; this
                        // branch never saves false.
                        Prefs.saveSdCardInserted(context, true);
                        byte mass_storage_id =
                                (byte) ((Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_MASS_STORAGE_ID)).intValue();

                        int size =
                                (Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_SIZE);

                        int used_size =
                                (Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_USED_SIZE);

                        byte plugged =
                                (byte) ((Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_PLUGGED)).intValue();

                        byte full =
                                (byte) ((Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_FULL)).intValue();

                        byte internal =
                                (byte) ((Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_MASSSTORAGEINFOSTATELISTCHANGED_INTERNAL)).intValue();

                        Log.d(TAG, "onCommandReceived: mass_storage_id " + mass_storage_id + " size " + size + " used_size " + used_size +
                                " plugged " + plugged + " full " + full + " internal " + internal);
                    }
                }
            }
        }


    }

    /**
     * Accepts any codec and only logs it; frames are decoded one by one with BitmapFactory, so
     * each frame's bytes must form a complete image on their own.
     */
    @Override
    public ARCONTROLLER_ERROR_ENUM configureDecoder(ARDeviceController deviceController, ARControllerCodec codec) {
        Log.d(TAG, "configureDecoder. codec = " + codec.toString() + ", " + codec.getType().toString());
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    /**
     * Video frames are handed to a single background "Frames handler" thread and decoded there, so
     * the SDK callback returns at once. From the post until the decode is done,
     * mIsProcessingFrameMessage is true and new frames are dropped rather than queued, so at most
     * one decode is in flight and the listener always sees a recent frame instead of a growing
     * backlog.
     */
    @Override
    public ARCONTROLLER_ERROR_ENUM onFrameReceived(ARDeviceController deviceController, ARFrame frame) {
        // A null frame is ignored and OK is still returned to the SDK.
        if (frame != null) {
            if (!mIsProcessingFrameMessage) {
                // The frame's bytes wait in mFramesLastData. The runnable reads and then clears
                // this shared field; no other frame writes it before the runnable lowers the flag.
                mFramesLastData = frame.getByteData();

                if (mFramesLastData != null) {
                    // decode on the frames thread so the SDK callback returns quickly
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {

                            if (mFramesLastData != null) {
                                // decodeByteArray returns null for bytes it cannot read, in which
                                // case the frame is logged and dropped below.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(mFramesLastData, 0, mFramesLastData.length);
                                // The data is cleared right after decoding, so the next frame finds
                                // the field free.
                                mFramesLastData = null;

                                if (bitmap != null) {
                                    if (mVideoFrameReceivedListener != null) {
                                        mVideoFrameReceivedListener.onDroneVideoFrameReceived(bitmap);
                                    }
                                } else {
                                    Log.w(TAG, "onFrameReceived: Failed to decode bitmap!");
                                }

                            } else {
                                Log.w(TAG, "onFrameReceived: Image's data it null (before decoding!)");
                            }

                            // Lowered on both the decoded and the null-data paths, so a frame that
                            // fails to decode does not stop later frames from being posted.
                            mIsProcessingFrameMessage = false;
                        }
                    };

                    // With no frames handler yet, the frame is dropped and the flag stays down.
                    if (mFrameThreadHandler != null) {
                        // Raised before the post, so frames that arrive before the runnable
                        // starts are dropped; lowered again if the looper has quit.
                        mIsProcessingFrameMessage = true;
                        if (!mFrameThreadHandler.post(r)) {
                            mIsProcessingFrameMessage = false;
                        }
                    }

                } else {
                    Log.w(TAG, "onFrameReceived: Processing frame already. skipping post");
                }
            } else {
                Log.w(TAG, "onFrameReceived: Frame's data is null");
            }
        }
        // OK is returned whether the frame was posted or dropped.
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    /**
     * No action is taken when the stream times out.
     */
    @Override
    public void onFrameTimeout(ARDeviceController deviceController) {
    }
}
