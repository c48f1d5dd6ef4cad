/*
 * Joystick with a horizontal track: it draws a thick white line with round caps across the padded
 * width at centerY, then lets the parent draw over it. Enabling or disabling first resets the
 * dragged child's horizontal offset.
 */
package com.velderel.bugstick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

public class HorizontalAxisJoystick extends Joystick {

    private Paint paint;

    public HorizontalAxisJoystick(Context context) {
        super(context);
    }

    public HorizontalAxisJoystick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalAxisJoystick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalAxisJoystick(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        // Created once here rather than in onDraw, so no Paint is allocated on each frame.
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20f);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(getPaddingLeft(), centerY,
                getWidth() - getPaddingRight(), centerY, paint);
        // Runs after the track is drawn, so whatever the parent draws appears over the line.
        super.onDraw(canvas);
    }
    @Override public void setEnabled(boolean enabled) {
        // re-center the stick before changing the enabled state
        onDragStart();
        // A zero translation puts the dragged child back at its laid-out horizontal position.
        draggedChild.setTranslationX(0);
        super.setEnabled(enabled);
    }
}
