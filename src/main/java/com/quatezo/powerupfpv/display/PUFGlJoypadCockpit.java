/*
 * Cockpit for the joypad view, which widens the video rectangle horizontally by mWidthFactor to
 * match the screen's aspect ratio.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;

public class PUFGlJoypadCockpit extends PUFGlCockpit {

    public PUFGlJoypadCockpit(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    protected void prepareMatrixes() {
        // Example: with the default factor of 16/9, x runs from about -1.78 to 1.78 while y stays
        // from -1 to 1.
        mVideoProjection.setTextureRect(mWidthFactor * -1.0f, 1.0f, mWidthFactor * 1.0f, -1.0f, 1.0f);
    }

    @Override
    public void draw(float[] mvpMatrix) {
        super.draw(mvpMatrix);

    }

}
