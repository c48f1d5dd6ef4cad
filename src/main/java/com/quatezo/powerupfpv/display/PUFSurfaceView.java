/*
 * GLSurfaceView that sets up an OpenGL ES 2.0 context with the wrapper renderer and redraws only
 * on request. switchRenderer maps a display mode to a renderer and requests a redraw so the change
 * shows. The display listener is only stored.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class PUFSurfaceView extends GLSurfaceView {

    static final String TAG = "PUFSurfaceView";
    PUFGlRendererWrapper mRenderer;
    PUFDisplayListener mListener;

    public PUFSurfaceView(Context context) {
        super(context);
        initPUFSurfaceView();
    }

    public PUFSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPUFSurfaceView();
    }

    /**
     * Both constructors call this. The client version must be set before setRenderer, and the
     * render mode after it, as GLSurfaceView requires.
     */
    protected void initPUFSurfaceView()
    {
        // @> Open GL ES 2.0
        setEGLContextClientVersion(2);
        mRenderer = new PUFGlRendererWrapper(getContext());
        setRenderer(mRenderer);
        // @> Render only when there is a change in the drawing data
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public PUFGlRendererWrapper getRenderer() {
        return mRenderer;
    }

    public void switchRenderer(int displayMode)
    {
        // Any mode other than MODE_FPV, including unknown values, selects the joypad renderer.
        if (displayMode == PUFDisplayListener.MODE_FPV) {
            mRenderer.setRenderer(PUFGlRendererWrapper.RENDERER_FPV);
        } else {
            mRenderer.setRenderer(PUFGlRendererWrapper.RENDERER_JOYPAD);
        }
        // This request is needed because in RENDERMODE_WHEN_DIRTY the view does not redraw on its
        // own.
        requestRender();
    }

    public boolean isRendering() {
        return mRenderer.isRendering();
    }

    public void setDisplayListener(PUFDisplayListener displayListener) {
        mListener = displayListener;
    }
}
