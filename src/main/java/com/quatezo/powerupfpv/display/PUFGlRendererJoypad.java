/*
 * Single-view renderer for the joypad cockpit, which draws the video full screen using only a
 * scaling matrix. onSurfaceViewChanged derives a width factor from the surface aspect ratio and
 * passes it to the cockpit. The cockpit widens its rectangle by that factor while the matrix
 * shrinks x by the inverse, so the video keeps its proportions and spans the full width.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class PUFGlRendererJoypad extends PUFGlRendererBase {

    private final String TAG = "PUFGlRenderer";

    protected float mWidthFactor = 16f/9f;

    public PUFGlRendererJoypad(Context context) {

        super(context);
    }

    @Override
    public void prepare()
    {
        mCockpit = new PUFGlJoypadCockpit(mContext);
        mCockpit.setWidthFactor(mWidthFactor);
        mCockpit.prepare();
    }

    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);



        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (mDataProvider!=null) {
            mCockpit.setFrame(mDataProvider.pufRenderGetFrame());
        }

        // Full screen, drawn with the projection matrix only
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mCockpit.draw(mProjectionMatrix);
    }

    @Override
    public void onSurfaceViewChanged(int viewportWidth, int viewportHeight) {
        mWidth = viewportWidth;
        mHeight = viewportHeight;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        // Example: 1920x1080 gives a ratio of 0.5625 and a factor of about 1.78; the rectangle
        // spans ±1.78 in x, and scaling by 0.5625 brings it back to ±1.0.
        float screenratio = (float) viewportHeight/viewportWidth;
        mWidthFactor = 1/screenratio;
        // The cockpit may not exist yet if the surface changes before prepare; prepare then
        // applies the stored factor itself.
        if (mCockpit!=null) {
            mCockpit.setWidthFactor(mWidthFactor);
        }
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.scaleM(mProjectionMatrix, 0, screenratio, 1, 1);
    }
}
