package com.quatezo.ogl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * GL ES 2.0 mesh drawn with one bitmap texture. The texture coordinates come from the vertex
 * positions: the texture rect (left, top, right, bottom) is mapped onto the whole bitmap, so a
 * subclass's createBuffers only has to give positions, mVertexSizeInFloats (3) floats a vertex.
 * The GL calls (prepare, draw, release) run on the GL thread; setBitmap may be called from any
 * thread, the bitmap is uploaded on the next draw.
 */
public class CwcGlTexturedObject {

    static final String TAG = "CwcGlTexturedObject";

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform vec4 uTextureRect;\n" +
            "attribute vec4 aPosition;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTexCoord = vec2((aPosition.x - uTextureRect.x) / (uTextureRect.z - uTextureRect.x),\n" +
            "                   (uTextureRect.y - aPosition.y) / (uTextureRect.y - uTextureRect.w));\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    protected FloatBuffer mVertexBuffer;
    protected ShortBuffer mIndexBuffer;
    protected int mVertexSizeInFloats = 3;
    protected int mVertexStride;

    // The texture rect; the quad of createBuffers lies at z = -mDepth.
    private float mLeft = -1.0f;
    private float mTop = 1.0f;
    private float mRight = 1.0f;
    private float mBottom = -1.0f;
    private float mDepth = 0.0f;

    private int mProgram;
    private int mTextureId;
    private int mPositionHandle;
    private int mMVPMatrixHandle;
    private int mTextureRectHandle;
    private int mTextureHandle;

    private Bitmap mBitmap;
    private boolean mBitmapChanged = false;

    public void prepare() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTextureRectHandle = GLES20.glGetUniformLocation(mProgram, "uTextureRect");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        // Frames are not powers of two: no mipmaps and clamped edges, as GL ES 2.0 requires.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        createBuffers();

        // A new texture (e.g. after the GL context was lost) gets the bitmap set before.
        synchronized (this) {
            mBitmapChanged = mBitmap != null;
        }
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        GLES20.glDeleteProgram(mProgram);
        mTextureId = 0;
        mProgram = 0;
    }

    /**
     * Sets the rect that the texture covers and rebuilds the mesh; createBuffers makes it a quad
     * at z = -depth.
     */
    public void setTextureRect(float left, float top, float right, float bottom, float depth) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        mDepth = depth;
        createBuffers();
    }

    protected void createBuffers() {
        float[] vertices = {
                mLeft, mTop, -mDepth,
                mLeft, mBottom, -mDepth,
                mRight, mBottom, -mDepth,
                mRight, mTop, -mDepth
        };
        short[] indices = {0, 1, 2, 0, 2, 3};

        ByteBuffer bbVertex = ByteBuffer.allocateDirect(vertices.length * 4);
        bbVertex.order(ByteOrder.nativeOrder());
        mVertexBuffer = bbVertex.asFloatBuffer();
        mVertexBuffer.put(vertices);

        ByteBuffer bbIndex = ByteBuffer.allocateDirect(indices.length * 2);
        bbIndex.order(ByteOrder.nativeOrder());
        mIndexBuffer = bbIndex.asShortBuffer();
        mIndexBuffer.put(indices);

        mVertexStride = mVertexSizeInFloats * 4;

        ((Buffer) mVertexBuffer).position(0);
        ((Buffer) mIndexBuffer).position(0);
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mBitmapChanged = true;
    }

    public void setBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        setBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    public void draw(float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        synchronized (this) {
            if (mBitmapChanged && mBitmap != null && !mBitmap.isRecycled()) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            }
            mBitmapChanged = false;
        }
        GLES20.glUniform1i(mTextureHandle, 0);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform4f(mTextureRectHandle, mLeft, mTop, mRight, mBottom);

        ((Buffer) mVertexBuffer).position(0);
        ((Buffer) mIndexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, mVertexSizeInFloats, GLES20.GL_FLOAT, false, mVertexStride, mVertexBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, mIndexBuffer);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * Draws text on the bitmap. x and y (the baseline) and the text size are fractions of the
     * bitmap's width and height.
     */
    protected void addText(Bitmap bitmap, float x, float y, String text, int color, float size) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * bitmap.getHeight());
        canvas.drawText(text, x * bitmap.getWidth(), y * bitmap.getHeight(), paint);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "loadShader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
