/*
 * Stereo renderer that draws the same cockpit twice, once in each half of the screen, each time
 * with its own camera. prepare builds and prepares both the plain and the 3D FPV cockpits, then
 * selects one. onDrawFrame fetches a frame from the provider and renders the left and right
 * halves. The lens offset moves both cameras apart symmetrically and the distance offset moves
 * them along z. prepare must run before onDrawFrame, because mCockpit is set there.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

public class PUFGlRendererFpv extends PUFGlRendererBase {
    static final float NO_TOUCH = Float.MIN_VALUE;
    private final float[] mViewMatrix1 = new float[16];
    private final float[] mViewMatrix2 = new float[16];
    float mLensOffset = 0.0f;
    float mLensDistanceOffset = 0.0f;
    public static final int COCKPIT_FPV = 0;
    public static final int COCKPIT_FPV3D = 1;
    /**
     * Indexed by COCKPIT_FPV and COCKPIT_FPV3D; prepare fills both slots, so switching later needs
     * no setup.
     */
    PUFGlFpvCockpit[] mCockpits = new PUFGlFpvCockpit[2];
    int mSelectedCockpit = COCKPIT_FPV;
    private final String TAG = "PUFGlRenderer";
    boolean mFpvCalibrationLock = true;

    public PUFGlRendererFpv(Context context) {
        super(context);
    }

    @Override
    public void prepare()
    {
        mCockpits[COCKPIT_FPV] = new PUFGlFpvCockpit(mContext);
        mCockpits[COCKPIT_FPV3D] = new PUFGlFpv3DCockpit(mContext);
        for (int i=0;i<mCockpits.length;i++) {
            mCockpits[i].prepare();
        }

        mCockpit = mCockpits[mSelectedCockpit];
    }

    public void setSelectedCockpit(int index)
    {
        // Out-of-range indices are ignored. If called before prepare, the index is still stored
        // and prepare selects that cockpit.
        if (index >=0 && index<mCockpits.length) {
            mSelectedCockpit = index;
            mCockpit = mCockpits[mSelectedCockpit];
        }
    }

    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);



        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // One camera per eye, shifted sideways by the lens offset
        Matrix.setLookAtM(mViewMatrix1, 0, -0.12f-mLensOffset, 0.0f, 3.0f+mLensDistanceOffset, -mLensOffset, 0f, 1.0f, 0.0f, 1.0f, 0.0f);
        // The eyes sit at x = ±(0.12 + lens offset) and z = 3 + distance offset, each looking at x
        // = ±lens offset, z = 1. Example: an offset of 0.05 puts the left eye at x = -0.17,
        // looking at x = -0.05.
        Matrix.setLookAtM(mViewMatrix2, 0, 0.12f+mLensOffset, 0.0f, 3.0f+mLensDistanceOffset, mLensOffset, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f);

        if (mDataProvider!=null) {
            // The frame is set once and then shown in both halves.
            mCockpit.setFrame(mDataProvider.pufRenderGetFrame());
        }

        // Left and right half of the screen, each combining the projection with its camera view
        GLES20.glViewport(0, 0, mWidth / 2, mHeight);
        // The shared mMVPMatrix is overwritten for each eye, so each draw must finish before the
        // next multiply.
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix1, 0);
        mCockpit.draw(mMVPMatrix);

        // The right half starts at mWidth / 2; with an odd width, integer division leaves the last
        // column unused.
        GLES20.glViewport(mWidth / 2, 0, mWidth / 2, mHeight);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mViewMatrix2, 0);
        mCockpit.draw(mMVPMatrix);
    }

    public float getLensOffset() {
        return mLensOffset;
    }

    public void setLensOffset(float lensOffset) {
        mLensOffset = lensOffset;
    }

    public float getLensDistanceOffset() {
        return mLensDistanceOffset;
    }

    public void setLensDistanceOffset(float lensDistanceOffset) {
        mLensDistanceOffset = lensDistanceOffset;
    }

    @Override
    public void onSurfaceViewChanged(int viewportWidth, int viewportHeight) {
        mWidth = viewportWidth;
        mHeight = viewportHeight;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        // Matches the base class frustum: the width is halved because each eye gets half the
        // screen.
        float screenratio = viewportWidth / (viewportHeight*2.0f);
        Matrix.frustumM(mProjectionMatrix, 0, -screenratio, screenratio, -1, 1, 3, 6f);
    }

    public void lockFpvCalibration(boolean lock) {
        mFpvCalibrationLock = lock;
    }

    float m_touchLastX = NO_TOUCH;
    float m_touchLastY = NO_TOUCH;
}
