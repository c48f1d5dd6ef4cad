package com.quatezo.powerupfpv.utils;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards touch events to every added listener, but only for a touch that went down inside a
 * fixed box on the view; its later events, the release included, follow wherever they are.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private List<View.OnTouchListener> listeners;
    private boolean downInTouchBox;

    public MultiTouchListener() {
        listeners = new ArrayList<>();
    }

    public void addListener(View.OnTouchListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            downInTouchBox = inTouchBox(view, event);
        }
        if(downInTouchBox) {
            for(View.OnTouchListener listener : listeners) {
                // Return values of the inner listeners are ignored; this listener never consumes
                // the event.
                listener.onTouch(view, event);
            }
        }
        return false;
    }

    private boolean inTouchBox(View view, MotionEvent event) {
        // check if the event is in the horizontally centered touch box above the bottom margin
        float x = event.getX();
        int middleX = view.getWidth() / 2;
        // Box is 189 dp wide, centred horizontally.
        int boxWidth = Utils.dpToPx(189);
        float y = event.getY();
        int marginFromBot = Utils.dpToPx(152);
        // No lower bound on y: everything from the top edge down to 152 dp above the bottom
        // counts.
        return  x <= middleX + boxWidth / 2 &&
                x >= middleX - boxWidth / 2 &&
                y <= view.getHeight() - marginFromBot;
    }
}
