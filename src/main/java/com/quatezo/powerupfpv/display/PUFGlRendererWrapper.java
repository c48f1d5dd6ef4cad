/*
 * GLSurfaceView renderer that owns a joypad renderer and an FPV renderer and forwards work to
 * them. On surface creation it prepares both, and surface size changes go to both, so either can
 * be switched in without further setup. Each frame is drawn only by the current renderer. Lens, 3D
 * and calibration settings are passed straight to the FPV renderer.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PUFGlRendererWrapper implements GLSurfaceView.Renderer {

    static final String TAG = "PUFGlRenderer";

    /**
     * Indices into mRenderers, which is sized RENDERER_FPV + 1, that is 2.
     */
    public static int RENDERER_JOYPAD = 0;
    public static int RENDERER_FPV = 1;
    PUFGlRendererBase[] mRenderers = new PUFGlRendererBase[RENDERER_FPV+1];
    int mCurrentRenderer = RENDERER_JOYPAD;
    /**
     * True only while onDrawFrame runs on the GL thread; isRendering reports it.
     */
    boolean mIsRendering = false;

    public PUFGlRendererWrapper(Context context) {
        mRenderers[RENDERER_JOYPAD] = new PUFGlRendererJoypad(context);
        mRenderers[RENDERER_FPV] = new PUFGlRendererFpv(context);
    }

    public void setDataProvider(PUFGlRendererBase.PUFGlDataProvider dataProvider) {
        for (int i=0; i<mRenderers.length; i++)
        {
            mRenderers[i].setDataProvider(dataProvider);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        Log.d(TAG, "onSurfaceCreated");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        for (int i=0; i<mRenderers.length; i++)
        {
            // Preparing again on every surface creation rebuilds the cockpits, because GL objects
            // from an earlier EGL context do not carry over to a new one.
            mRenderers[i].prepare();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        for (int i=0; i<mRenderers.length; i++)
        {
            mRenderers[i].onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Any exception from the current renderer is logged and swallowed so one bad frame does
        // not stop the GL thread; the finally block clears the flag even in that case.
        try {
            mIsRendering = true;
            mRenderers[mCurrentRenderer].onDrawFrame(gl);
        } catch (Exception e) {
            Log.e(TAG, "onDrawFrame:", e);
        } finally {
            mIsRendering = false;
        }
    }

    public void setRenderer(int newRenderer) {
        // Out-of-range values are ignored, and the current renderer stays selected.
        if (newRenderer >= 0 && newRenderer < mRenderers.length) {
            mCurrentRenderer = newRenderer;
        }
    }

    public boolean isRendering() {
        return mIsRendering;
    }

    public int getCurrentRenderMode() {
        return mCurrentRenderer;
    }

    public float getLensOffset() {
        // The cast relies on slot RENDERER_FPV holding the PUFGlRendererFpv built in the
        // constructor.
        return ((PUFGlRendererFpv)mRenderers[RENDERER_FPV]).getLensOffset();
    }

    public void setLensOffset(float lensOffset) {
        ((PUFGlRendererFpv)mRenderers[RENDERER_FPV]).setLensOffset(lensOffset);
    }

    public float getLensDistanceOffset() {
        return ((PUFGlRendererFpv)mRenderers[RENDERER_FPV]).getLensDistanceOffset();
    }

    public void setLensDistanceOffset(float lensDistanceOffset) {
        ((PUFGlRendererFpv)mRenderers[RENDERER_FPV]).setLensDistanceOffset(lensDistanceOffset);
    }

    public void enableFpv3D(boolean enableFpv3D) {
        // true selects the 3D cockpit with the video projection, and false selects the plain FPV
        // cockpit.
        int target = enableFpv3D ? PUFGlRendererFpv.COCKPIT_FPV3D : PUFGlRendererFpv.COCKPIT_FPV;
        ((PUFGlRendererFpv) mRenderers[RENDERER_FPV]).setSelectedCockpit(target);
    }

    public void lockFpvCalibration(boolean lockCalibrate) {
        ((PUFGlRendererFpv) mRenderers[RENDERER_FPV]).lockFpvCalibration(lockCalibrate);
    }
}
