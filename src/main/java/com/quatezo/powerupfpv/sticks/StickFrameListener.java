/*
 * Moves a view to the touch point on a press and, when a reset interval is given, animates it back
 * to its starting position once the touch ends. The constructors record the start position and the
 * allowed axes. createResetSubscription then sets up a one-shot timer. Both the view's own touch
 * listener and a Joystick release callback start that timer, and any other touch event cancels it.
 * onTouch only repositions the view and never consumes the event.
 */
package com.quatezo.powerupfpv.sticks;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.velderel.bugstick.Joystick;
import com.velderel.bugstick.JoystickListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StickFrameListener implements View.OnTouchListener {
    private final static long VIEW_SETTLE_DURATION_MS = 200L;
    private final static Interpolator VIEW_SETTLE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Value for restInterval that turns off the reset timer and the Joystick wiring.
     */
    public static final long NO_RESET = -1L;
    private boolean moveX;
    private boolean moveY;
    private static final String TAG = "StickFrameListener";
    private long restInterval;
    private Observable<Long> resetObservable;
    private Subscription resetSubscription;
    private View stickyView;
    private float initialX;
    private float initialY;
    private float yPad;
    private float xPad;

    public StickFrameListener(View v, StickyConstraint stickyConstraint, long restInterval, float xPad, float yPad) {
        this.stickyView = v;
        this.xPad = xPad;
        this.yPad = yPad;
        configureStickyAxis(stickyConstraint);
        this.restInterval = restInterval;
        // The start position is read only here, so restView always returns the view to where it
        // was when this listener was built.
        initialX = v.getX();
        initialY = v.getY();
        createResetSubscription();
    }

    public StickFrameListener(View v, StickyConstraint stickyConstraint, long restInterval) {
        this(v, stickyConstraint, restInterval, 0f, 0f);

    }

    public StickFrameListener(View v, StickyConstraint stickyConstraint) {
        this(v, stickyConstraint, NO_RESET, 0f, 0f);
    }

    public StickFrameListener(View v) {
        this(v, StickyConstraint.BOTH, NO_RESET, 0f, 0f);
    }

    private void configureStickyAxis(StickyConstraint stickyConstraint) {
        // X_AXIS enables only horizontal moves, Y_AXIS only vertical ones, and BOTH enables both.
        moveY = stickyConstraint.equals(StickyConstraint.Y_AXIS) || stickyConstraint.equals(StickyConstraint.BOTH);
        moveX = stickyConstraint.equals(StickyConstraint.X_AXIS) || stickyConstraint.equals(StickyConstraint.BOTH);
    }

    private void createResetSubscription() {
        if (restInterval != NO_RESET) {
            // The timer emits once after restInterval ms. It counts on a new thread but delivers
            // on the main thread, so restView animates on the UI thread. Each subscribe starts a
            // fresh countdown.
            resetObservable = Observable
                    .timer(restInterval, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());
            ((Joystick) stickyView).addJoystickListener(new JoystickListener() {
                @Override
                public void onDown() {

                }

                @Override
                public void onDrag(float degrees, float offset) {

                }

                @Override
                public void onUp() {
                    // The touch listener has already started a timer for this up; it is replaced,
                    // so that the next touch cancels the only one pending.
                    if (resetSubscription != null) {
                        resetSubscription.unsubscribe();
                    }
                    resetSubscription = resetObservable.subscribe(aLong -> restView());
                }
            });
            // Replaces whatever touch listener the sticky view had before.
            stickyView.setOnTouchListener((view, event) -> updateResetTimer(view, event));
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // The view must be both enabled and activated; otherwise touches are ignored and nothing
        // moves.
        if (v.isEnabled() && v.isActivated()) {
            Log.d(TAG, "onTouch() motionEvent = [" + motionEvent.getAction() + "]");
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (moveX) {
                    // Centres the view on the touch point plus padding. The width is halved with
                    // integer division: a touch at x 300 with width 101 and xPad 10 gives 300 - 50
                    // + 10 = 260.
                    stickyView.setX(motionEvent.getX() - stickyView.getWidth() / 2 + xPad);
                }
                if (moveY) {
                    stickyView.setY(motionEvent.getY() - stickyView.getHeight() / 2 + yPad);
                }
            }
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }

    // Starts the reset timer when the touch ends and cancels a pending reset otherwise.
    final boolean updateResetTimer(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            resetSubscription = resetObservable.subscribe(aLong -> restView());
        } else {
            // Any other action, such as a press or move, cancels a pending reset so the view does
            // not snap back while it is held.
            if (resetSubscription != null && !resetSubscription.isUnsubscribed()) {
                resetSubscription.unsubscribe();
            }
        }

        return false;
    }

    /**
     * Moves both axes back regardless of the axis flags, easing out over the settle duration.
     */
    private void restView() {
        stickyView.animate()
                .x(initialX)
                .y(initialY)
                .setDuration(VIEW_SETTLE_DURATION_MS)
                .setInterpolator(VIEW_SETTLE_INTERPOLATOR)
                .start();
    }

    public enum StickyConstraint {
        X_AXIS,
        Y_AXIS,
        BOTH
    }

}
