/*
 * Base cockpit that draws the video frame as one textured object. prepare sets up the object,
 * marks the cockpit as prepared, applies the texture rectangle through the overridable
 * prepareMatrixes and loads a splash image. After that, setFrame swaps in incoming frames and draw
 * renders them. setWidthFactor reapplies the rectangle only after prepare, because before that
 * prepare applies it anyway.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.quatezo.ogl.CwcGlTexturedObject;
import com.quatezo.powerupfpv.R;

public class PUFGlCockpit {

    public static final int BUTTON_ID_TAKEOFF = 1;
    public static final int BUTTON_ID_THRUST = 2;
    public static final int BUTTON_ID_ROLL = 3;
    public static final int BUTTON_ID_REC = 4;

    static final String TAG = "PUFGlCockpit";

    protected Context mContext;
    protected CwcGlTexturedObject mVideoProjection;
    protected float mLastThrust;
    /**
     * Tells setWidthFactor whether the texture rectangle can be reapplied right away.
     */
    protected boolean mWasPrepared = false;

    float mWidthFactor = 16f/9f;

    public PUFGlCockpit(Context context) {
        mContext = context;
        mVideoProjection = new CwcGlTexturedObject();
    }


    public void prepare() {
        mVideoProjection.prepare();
        mWasPrepared = true;

        prepareMatrixes();

        mVideoProjection.setBitmap(mContext, R.drawable.splash);
    }

    protected void prepareMatrixes() {
        mVideoProjection.setTextureRect(-1.0f, 1.0f, 1.0f, -1.0f, 1.0f);
    }

    public void setWidthFactor(float widthFactor) {
        mWidthFactor = widthFactor;

        if (mWasPrepared) {
            prepareMatrixes();
        }
    }

    public void draw(float[] mvpMatrix) {
        mVideoProjection.draw(mvpMatrix);
    }

    /**
     * For every threshold the value exceeds, the choice becomes that threshold's index plus one,
     * and the last such threshold wins; the result is then clamped to the last bitmap. Example:
     * thresholds {10, 20} with value 15 give 1 and with value 25 give 2. Returns a copy of the
     * chosen bitmap, or null if that slot is null.
     */
    protected Bitmap createBitmapByValue(Bitmap[] baseBitmaps, int[] values, int value) {
        int choosen = 0;
        for (int i=0;i<values.length;i++) {
            if (value > values[i]) {
                choosen = i+1;
            }
        }
        if (baseBitmaps.length<=choosen) {
            choosen = baseBitmaps.length-1;
        }
        Bitmap result = baseBitmaps[choosen];
        if (result!=null) {
            result=Bitmap.createBitmap(result);
        }
        return result;
    }

    public void setFrame(Bitmap bitmap) {
        // Null or recycled bitmaps are logged and skipped, so the previous texture stays on
        // screen.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.w(TAG, "setFrame: invalid bitmap: "+bitmap);
        } else {
            mVideoProjection.setBitmap(bitmap);
        }
    }
}
