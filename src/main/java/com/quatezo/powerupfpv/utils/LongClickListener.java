/*
 * Schedules the action on a Handler when a press starts and clears that Handler when it ends, so
 * onTouch must see both events.
 */
package com.quatezo.powerupfpv.utils;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fires the action after the finger stays down for clickDuration milliseconds; lifting earlier,
 * or a cancelled press, cancels it.
 */
public class LongClickListener implements View.OnTouchListener {

    private static final String TAG = "LongClickListener";
    private final LongClickAction action;
    private final long clickDuration;
    private final Handler handler;
    private Runnable runnable;

    public LongClickListener(long clickDuration, LongClickAction action) {
        this.clickDuration = clickDuration;
        this.action = action;
        // Handler() uses the constructing thread's Looper, which must exist; the action runs on
        // that thread.
        handler = new Handler();
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d(TAG, "onTouch: ********************************** " +view.hasOnClickListeners());
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            runnable = () -> {
                if(event.getAction() != MotionEvent.ACTION_UP) {
                   action.runAction();
                }
            };
            handler.postDelayed(runnable, clickDuration);
        }
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A null token removes every pending post here, not just the latest runnable.
            handler.removeCallbacksAndMessages(null);
        }

        // Returning false leaves the event unconsumed for the view's other touch and click
        // handling.
        return false;
    }
}
