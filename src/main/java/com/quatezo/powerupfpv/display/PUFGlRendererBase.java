/*
 * Shared base for the GL renderers. It holds the context, the current cockpit, the frame provider,
 * the output size and the projection matrix. onSurfaceChanged stores the viewport size and builds
 * a perspective frustum, which subclasses may replace. Subclasses build their cockpit in prepare
 * and draw it in onDrawFrame.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class PUFGlRendererBase implements GLSurfaceView.Renderer {

    static final String TAG = "PUFGlRendererBase";
    protected Context mContext;

    protected PUFGlCockpit mCockpit;
    protected PUFGlDataProvider mDataProvider;
    protected final float[] mMVPMatrix = new float[16];
    protected final float[] mProjectionMatrix = new float[16];
    protected int mWidth;
    protected int mHeight;

    public PUFGlRendererBase(Context context) {

        mContext = context;
    }

    public abstract void prepare();

    public void onSurfaceCreated(GL10 unused, EGLConfig egl) {
        Log.d(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

    }

    public void onSurfaceViewChanged(int viewportWidth, int viewportHeight) {
        mWidth = viewportWidth;
        mHeight = viewportHeight;
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);

        // Width is divided by twice the height to match half-width viewports; the multiplication
        // by 2.0f makes the division a float one. Example: 1920x1080 gives about 0.89.
        float screenratio = viewportWidth / (viewportHeight * 2.0f);
        Matrix.frustumM(mProjectionMatrix, 0, -screenratio, screenratio, -1, 1, 3, 6f);
    }

    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");
        onSurfaceViewChanged(width, height);
    }

    public void setDataProvider(PUFGlDataProvider dataProvider) {
        mDataProvider = dataProvider;
    }

    /**
     * Supplies the latest video frame on each draw; a null result is logged and ignored by the
     * cockpit's setFrame.
     */
    public interface PUFGlDataProvider {
        Bitmap pufRenderGetFrame();
    }

}
