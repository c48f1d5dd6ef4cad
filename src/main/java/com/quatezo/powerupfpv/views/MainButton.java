package com.quatezo.powerupfpv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The screen's main (return home) button. It is enabled only while the drone flies and is dimmed
 * while it is disabled, so the pilot sees when a press does something.
 */
public class MainButton extends ImageButton {
    private static final float DISABLED_ALPHA = 0.4f;

    public MainButton(Context context) {
        super(context);
    }

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
