package com.quatezo.powerupfpv.fpv;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.google.vr.sdk.base.GvrView;
import com.quatezo.ogl.CwcGlTexturedObject;
import com.quatezo.powerupfpv.display.PUFGlFpvCockpit;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Renderer of the FPV screen's GvrView: the latest video frame (the splash until the first one)
 * with the overlay bitmap over it, drawn for each eye the GvrView asks for. setBitmap and
 * setOverlay may be called from any thread; the bitmaps are uploaded on the GL thread.
 */
public class FpvRenderer implements GvrView.StereoRenderer {

    // Each eye sits this far beside the centre, as in PUFGlRendererFpv.
    static final float EYE_OFFSET = 0.12f;
    // The overlay covers the video rect of PUFGlFpvCockpit.
    static final float OVERLAY_DEPTH = 2.0f;

    private final PUFGlFpvCockpit cockpit;
    private final CwcGlTexturedObject overlay = new CwcGlTexturedObject();
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public FpvRenderer(Context context) {
        cockpit = new PUFGlFpvCockpit(context);
    }

    public void setBitmap(Bitmap frame) {
        cockpit.setFrame(frame);
    }

    public void setOverlay(Bitmap bitmap) {
        overlay.setBitmap(bitmap);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        cockpit.prepare();
        overlay.prepare();
        overlay.setTextureRect(-1.0f, 1.0f, 1.0f, -1.0f, OVERLAY_DEPTH);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        float ratio = (float) width / height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1, 1, 3, 6f);
    }

    @Override
    public void onNewFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onDrawEye(int eye) {
        float eyeX = 0.0f;
        if (eye == GvrView.EYE_LEFT) {
            eyeX = -EYE_OFFSET;
        } else if (eye == GvrView.EYE_RIGHT) {
            eyeX = EYE_OFFSET;
        }
        Matrix.setLookAtM(viewMatrix, 0, eyeX, 0.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        cockpit.draw(mvpMatrix);
        overlay.draw(mvpMatrix);
    }
}
