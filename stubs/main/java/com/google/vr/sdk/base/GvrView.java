/* Stand-in for the Google VR SDK (com.google.vr.sdk.base.GvrView): a GL ES 2.0 view that keeps the
   settings it is given and, for each frame, calls its StereoRenderer once per eye in stereo mode
   (left half, then right half of the view) and once in mono mode (the whole view). drawFrame is
   that eye loop; the GL thread calls it. */
package com.google.vr.sdk.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GvrView extends GLSurfaceView {

    /** Eye types given to StereoRenderer.onDrawEye. */
    public static final int EYE_MONOCULAR = 0;
    public static final int EYE_LEFT = 1;
    public static final int EYE_RIGHT = 2;

    private StereoRenderer renderer;
    private boolean stereoModeEnabled = true;
    private boolean asyncReprojectionEnabled;
    private boolean distortionCorrectionEnabled = true;
    private int surfaceWidth;
    private int surfaceHeight;

    public GvrView(Context context) {
        this(context, null);
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        // A full-screen view that handles screen taps: it takes the whole touch stream it is given.
        setClickable(true);
    }

    public void setRenderer(StereoRenderer stereoRenderer) {
        renderer = stereoRenderer;
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // The renderer gets the size of one eye's viewport.
                renderer.onSurfaceChanged(stereoModeEnabled ? width / 2 : width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                drawFrame();
            }
        });
    }

    /** One frame: onNewFrame, then onDrawEye for each eye with the viewport set to that eye. */
    public void drawFrame() {
        renderer.onNewFrame();
        if (stereoModeEnabled) {
            int eyeWidth = surfaceWidth / 2;
            GLES20.glViewport(0, 0, eyeWidth, surfaceHeight);
            renderer.onDrawEye(EYE_LEFT);
            GLES20.glViewport(eyeWidth, 0, eyeWidth, surfaceHeight);
            renderer.onDrawEye(EYE_RIGHT);
        } else {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            renderer.onDrawEye(EYE_MONOCULAR);
        }
    }

    public void setStereoModeEnabled(boolean enabled) {
        stereoModeEnabled = enabled;
    }

    public boolean getStereoModeEnabled() {
        return stereoModeEnabled;
    }

    public void setAsyncReprojectionEnabled(boolean enabled) {
        asyncReprojectionEnabled = enabled;
    }

    public void setDistortionCorrectionEnabled(boolean enabled) {
        distortionCorrectionEnabled = enabled;
    }

    public interface StereoRenderer {
        void onSurfaceCreated(EGLConfig config);

        /** Called with the size of one eye's viewport. */
        void onSurfaceChanged(int width, int height);

        /** Called once per frame, before the eyes are drawn. */
        void onNewFrame();

        /** Called for each eye (EYE_LEFT, EYE_RIGHT or EYE_MONOCULAR) with its viewport set. */
        void onDrawEye(int eye);
    }
}
