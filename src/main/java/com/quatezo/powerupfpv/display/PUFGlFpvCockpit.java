/*
 * Cockpit for the FPV view: it sets the video rectangle with 2.0 as the last argument instead of
 * the base 1.0, and draw renders only the video.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;

public class PUFGlFpvCockpit extends PUFGlCockpit {
    private final int mModeChangeTo = PUFDisplayListener.MODE_JOYPAD;

    public PUFGlFpvCockpit(Context context) {
        super(context);
    }

    @Override
    protected void prepareMatrixes() {
        mVideoProjection.setTextureRect(-1.0f, 1.0f, 1.0f, -1.0f, 2.0f);
    }

    @Override
    public void draw(float[] mvpMatrix) {
        mVideoProjection.draw(mvpMatrix);
    }
}
