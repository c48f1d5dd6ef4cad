/*
 * Turns a double tap into a LaunchCommandEvent posted on the default EventBus, for any subscriber
 * to act on.
 */
package com.quatezo.powerupfpv;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.quatezo.powerupfpv.events.LaunchCommandEvent;

import org.greenrobot.eventbus.EventBus;

public class LaunchDoubleTapGestureDetection extends GestureDetector.SimpleOnGestureListener {

    public LaunchDoubleTapGestureDetection() {
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Posting is synchronous or queued according to the subscriber's thread mode; this method
        // does not wait for the launch.
        EventBus.getDefault().post(new LaunchCommandEvent());
        // Returns false, so the tap is not reported as consumed.
        return false;
    }
}
