package com.quatezo.powerupfpv.drone;

import android.graphics.Bitmap;

import com.quatezo.powerupfpv.settings.WifiChannel;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDeviceService;

import rx.Observable;

/**
 * Contract for a single drone controller: listeners and Rx observables for state, piloting inputs,
 * media and buzzer commands.
 */
public interface PUFDroneControllerApi {

    // State listener for piloting
    void setPilotingStateListener(PUFDronePilotingStateChangeListener pilotingStateListener);

    // Connection listener
    void setConnectionListener(PUFDroneConnectionListener connectionListener);

    // Battery level listener
    void setBatteryLevelListener(PUFDroneBatterLevelListener batteryLevelListener);

    void setWiFiSignalListener(PUFDroneWiFiSignalListener wiFiSignalListener);

    // connected wifi channel operation
    void wifiScan(WifiScanCallback callback);

    void setChannel(int channelIdx);

    int getUserTakeoffState();

    void setUserTakeoffState(int takeoffState);

    void setUserTakeoffListener(PUFDroneUserTakeoffListener takeoffListener);


    // video and photo feed
    void setVideoFrameReceivedListener(PUFDroneVideoFrameReceivedListener frameListener);
    void setVideoRecordingChangeListener(VideoRecordingChangeListener listener);
    int captureImage();
    int setVideoRecording(boolean start);
    boolean isVideoRecording();
    // Rx observables for drone state changes
    Observable<Boolean> buzzChange();
    Observable<Boolean> videoRecordingChange();
    Observable<Integer> batteryLevel();
    Observable<Integer> wifiLevel();

    // control settings and video quality
    void setPilotingMotorMode(int pilotingMotorMode);
    void ignoreGSensor(boolean ignore);
    void enableHighVideoQuality(boolean enabled);
    void setCountry(String country);

    /**
     * Takes the discovered device and its service; the discovery class calls this before reporting
     * STATE_CONNECTED.
     */
    void prepare(ARDiscoveryDevice arDiscoveryDevice,
                 ARDiscoveryDeviceService arDiscoveryDeviceService);

    void start();
    void stop();
    void close();

    // roll and thrust values
    boolean setRoll(float roll);
    boolean setThrust(float thrust);

    float getRollValue();
    float getThrustValue();

    int getBatteryLevel();

    // Buzzer  methods
    void startBuzzer();
    void stopBuzzer();
    void setMinRssiTriggerForBuzzer(int minRssiTriggerForBuzzer);
    Observable<Integer> pilotingChange();
    void setWifiAutoMode(boolean auto);

    //Recording
    void startRecording();

    // Buzzer state listener
    void setBuzzChangeListener(PUFDroneBuzzChangeListener buzzChangeListener);

    /**
     * State codes start at 1, so 0 can mean that no state has been reported yet.
     */
    interface PUFDroneConnectionListener {
        int STATE_DISCONNECTED = 1;
        int STATE_SEARCHING = 2;
        int STATE_FOUND = 3;
        int STATE_CONNECTED = 4;

        /**
         * controller is non-null for CONNECTED as sent by the discovery class; SEARCHING and FOUND
         * are sent with null.
         */
        void onDroneConnectionStateChange(int connectionState, PUFDroneControllerApi
                controller);
    }
    interface PUFDronePilotingStateChangeListener {
        void onDronePilotingStateChange(int pilotingState);
    }
    interface PUFDroneBatterLevelListener {
        void onDroneBatteryLevelChange(int batteryLevel);
    }
    interface PUFDroneVideoFrameReceivedListener {
        /**
         * Method called on drone video frame received.
         * @param image the new frame image
         */
        void onDroneVideoFrameReceived(Bitmap image);
    }

    interface PUFDroneWiFiSignalListener {
        /**
         * Sentinel strength sent when there is no Wifi signal; far below any real RSSI.
         */
        int WIFI_SIGNAL_NONE = -250;
        void onDroneWiFiSignalChange(int progress);

    }
    interface PUFDroneUserTakeoffListener {
        /**
         * Method called on drone user takeoff state change.
         * @param state the new state
         */
        void onDroneUserTakeoffStateChange(int state);
    }

    interface PUFDroneBuzzChangeListener {
        void onBuzzChange(boolean buzz);
    }


    interface WifiScanCallback {
        void onChannelsScanned(WifiChannel[] channels);
    }
    interface VideoRecordingChangeListener {
        /**
         * Method called on video recording state change
         * @param state the new state
         */
        void onStateChanged(boolean state);
    }

}
