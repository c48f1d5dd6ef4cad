/*
 * Renders a textured overlay box that shows thrust and roll as percentages. prepare loads a white
 * and a green frame image into raw pixel buffers and records their size. updateValues stores new
 * readings and marks the box dirty. When the box is dirty, draw copies the chosen frame's pixels
 * into a new bitmap, writes the roll and thrust text onto it and passes it to the base class
 * before drawing. prepare must run before draw, because draw reads the stored buffers and size.
 */
package com.quatezo.powerupfpv.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quatezo.ogl.CwcGlTexturedObject;
import com.quatezo.powerupfpv.R;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PUFControlBox extends CwcGlTexturedObject {

    Context mContext;
    /**
     * Index 0 holds the white frame's pixels and index 1 the green frame's; draw picks one of the
     * two by thrust.
     */
    ByteBuffer[] mBaseBitmapData = new ByteBuffer[2];
    boolean mIsDirty = false;
    int mThrust;
    int mRoll;
    /**
     * Inclusive thrust range in which the frame and text turn green; by default it is 67 to 75.
     */
    int mGreenMin = 67;
    int mGreenMax = 75;
    int mWidth;
    int mHeight;

    public PUFControlBox(Context context) {
        mContext = context;
    }

    /**
     * Redraws the resource into a new ARGB_8888 bitmap of the same size, so the buffer copies
     * always see one pixel format; the cast assumes the drawable is a BitmapDrawable and throws
     * ClassCastException otherwise.
     */
    protected Bitmap createBitmap(int resId) {
        Drawable source = mContext.getResources().getDrawable(resId);
        Bitmap sourceBitmap = ((BitmapDrawable)source).getBitmap();
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);

        return result;
    }


    @Override
    public void prepare() {
        super.prepare();

        try {
            Bitmap temp;
            temp = createBitmap(R.drawable.frame_white);
            // The buffer is sized by the bitmap's allocation byte count, which is at least
            // width*height*4 for ARGB_8888.
            mBaseBitmapData[0] = ByteBuffer.allocate(temp.getAllocationByteCount());
            temp.copyPixelsToBuffer(mBaseBitmapData[0]);

            temp = createBitmap(R.drawable.frame_green);
            mBaseBitmapData[1] = ByteBuffer.allocate(temp.getAllocationByteCount());
            temp.copyPixelsToBuffer(mBaseBitmapData[1]);

            // The size is taken from the green frame only, so both frames must have the same size;
            // draw copies either buffer into a bitmap of this size.
            mWidth = temp.getWidth();
            mHeight = temp.getHeight();
        } catch (RuntimeException e) {
            // A RuntimeException while loading is only printed, and the dirty flag is still set
            // afterwards.
            e.printStackTrace();

        }

        mIsDirty = true;
    }

    public void updateValues(int thrust, int roll)
    {
        mThrust = thrust;
        mRoll = roll;
        mIsDirty = true;
    }

    @Override
    public void release() {
        super.release();
        if (mBaseBitmapData != null) {
            ((Buffer) mBaseBitmapData[0]).clear();
            ((Buffer) mBaseBitmapData[1]).clear();
        }
    }

    public void setGreenRange(int greenMin, int greenMax) {
        mGreenMin = greenMin;
        mGreenMax = greenMax;
    }

    @Override
    public void draw(float[] mvpMatrix) {
        if (mIsDirty) {
            ByteBuffer frameBitmap;
            int color;
            // Example: with the defaults, thrust 70 selects the green frame and green text, while
            // 66 or 76 selects white.
            if (mThrust >= mGreenMin && mThrust <= mGreenMax) {
                frameBitmap = mBaseBitmapData[1];
                color = Color.GREEN;
            } else {
                frameBitmap = mBaseBitmapData[0];
                color = Color.WHITE;
            }


            String value;
            // Roll is shown with its direction: -15 gives "L 15%", 20 gives "R 20%" and 0 gives
            // "0%".
            if (mRoll < 0) {
                value = "L "+(-mRoll)+"%";
            } else if (mRoll > 0) {
                value = "R "+mRoll+"%";
            } else {
                value = ""+mRoll+"%";
            }

            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            ((Buffer) frameBitmap).position(0);
            bitmap.copyPixelsFromBuffer(frameBitmap);
            // Both texts use the colour chosen with the frame and the same size.
            addText(bitmap, 0.0f, 0.600f, value, color, 0.22f);
            addText(bitmap, 0.33f, 0.16f, ""+mThrust+"%", color, 0.22f);

            setBitmap(bitmap);
        }

        super.draw(mvpMatrix);
    }

}
