/* Stand-in for the Parrot ARSDK (com.parrot.arsdk.arcontroller.ARDeviceController): the controller of
   one discovered device. It keeps its listeners and tells them its state: STARTING then RUNNING on
   start, STOPPING then STOPPED on stop. Its features accept and keep every command sent (see
   ARFeaturePowerup/ARFeatureCommon getLastSent).
   Stand-in members for what the device would send: receiveCommand delivers a command FROM the
   device to the listeners' onCommandReceived, receiveFrame a video frame to the stream listeners'
   onFrameReceived (both on the caller's thread); getLastCreated gives a test or run the newest
   controller not disposed. */
package com.parrot.arsdk.arcontroller;

import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ARDeviceController {

    private static volatile ARDeviceController lastCreated;

    private final ARDiscoveryDevice device;
    private final List<ARDeviceControllerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ARDeviceControllerStreamListener> streamListeners = new CopyOnWriteArrayList<>();
    private final ARFeaturePowerup featurePowerup = new ARFeaturePowerup(this);
    private final ARFeatureCommon featureCommon = new ARFeatureCommon();
    private ARCONTROLLER_DEVICE_STATE_ENUM state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED;

    /** Throws when the device is missing or was not initialised (ARDiscoveryDevice.initWifi). */
    public ARDeviceController(ARDiscoveryDevice device) throws ARControllerException {
        if (device == null || device.getProduct() == null) {
            throw new ARControllerException(ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_ERROR_BAD_PARAMETER);
        }
        this.device = device;
        lastCreated = this;
    }

    public static ARDeviceController getLastCreated() {
        return lastCreated;
    }

    public ARDiscoveryDevice getDevice() {
        return device;
    }

    public ARCONTROLLER_ERROR_ENUM addListener(ARDeviceControllerListener listener) {
        listeners.add(listener);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    public ARCONTROLLER_ERROR_ENUM removeListener(ARDeviceControllerListener listener) {
        listeners.remove(listener);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    public ARCONTROLLER_ERROR_ENUM addStreamListener(ARDeviceControllerStreamListener listener) {
        streamListeners.add(listener);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    public ARCONTROLLER_ERROR_ENUM removeStreamListener(ARDeviceControllerStreamListener listener) {
        streamListeners.remove(listener);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    public ARFeaturePowerup getFeaturePowerup() {
        return featurePowerup;
    }

    public ARFeatureCommon getFeatureCommon() {
        return featureCommon;
    }

    public synchronized ARCONTROLLER_DEVICE_STATE_ENUM getState() {
        return state;
    }

    /** Connects to the device: STARTING then RUNNING; an error unless it was stopped. */
    public ARCONTROLLER_ERROR_ENUM start() {
        synchronized (this) {
            if (state != ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED) {
                return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_ERROR;
            }
            state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STARTING;
        }
        notifyState(ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STARTING);
        setState(ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    /**
     * Disconnects from the device (also what a lost connection looks like): STOPPING then
     * STOPPED; an error unless it was running.
     */
    public ARCONTROLLER_ERROR_ENUM stop() {
        synchronized (this) {
            if (state != ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_RUNNING) {
                return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_ERROR;
            }
            state = ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPING;
        }
        notifyState(ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPING);
        setState(ARCONTROLLER_DEVICE_STATE_ENUM.ARCONTROLLER_DEVICE_STATE_STOPPED);
        return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
    }

    /** Releases the controller: it is stopped, forgets its listeners and is no longer getLastCreated. */
    public void dispose() {
        if (lastCreated == this) {
            lastCreated = null;
        }
        stop();
        listeners.clear();
        streamListeners.clear();
    }

    /** Stand-in member: the device sends the command key with its arguments. */
    public void receiveCommand(ARCONTROLLER_DICTIONARY_KEY_ENUM commandKey, ARControllerDictionary elementDictionary) {
        for (ARDeviceControllerListener listener : listeners) {
            listener.onCommandReceived(this, commandKey, elementDictionary);
        }
    }

    /** Stand-in member: the device sends one video frame (JPEG bytes for the PowerUp). */
    public void receiveFrame(byte[] data) {
        ARFrame frame = new ARFrame(data);
        for (ARDeviceControllerStreamListener listener : streamListeners) {
            listener.onFrameReceived(this, frame);
        }
    }

    void configureStream(ARControllerCodec codec) {
        for (ARDeviceControllerStreamListener listener : streamListeners) {
            listener.configureDecoder(this, codec);
        }
    }

    private void setState(ARCONTROLLER_DEVICE_STATE_ENUM newState) {
        synchronized (this) {
            state = newState;
        }
        notifyState(newState);
    }

    private void notifyState(ARCONTROLLER_DEVICE_STATE_ENUM newState) {
        for (ARDeviceControllerListener listener : listeners) {
            listener.onStateChanged(this, newState, ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK);
        }
    }
}
