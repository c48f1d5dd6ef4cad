/*
 * FPV cockpit that draws the video on a PUFGlVideoProjection instead of the base textured object.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;

public class PUFGlFpv3DCockpit extends  PUFGlFpvCockpit {

    public PUFGlFpv3DCockpit(Context context) {
        super(context);
        mVideoProjection = new PUFGlVideoProjection();
    }
}
