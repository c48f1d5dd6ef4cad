/*
 * A Joystick variant that draws a vertical track down its horizontal center, white when both
 * enabled and activated and a red tone otherwise. Changing either state chooses the paint and
 * resets the dragged child through positionToStart, and every layout params it creates for
 * children is centered.
 */
package com.velderel.bugstick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VerticalAxisJoystick extends Joystick {
    /**
     * Has no initializer, so a value that init() assigns during the super constructor is not reset
     * afterwards.
     */
    private Paint paint;
    private Paint paintDisabled;
    // init() runs from the super constructor before this initializer, so paint is already set here
    private Paint usedPaint = paint;

    public VerticalAxisJoystick(Context context) {
        super(context);
    }

    public VerticalAxisJoystick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalAxisJoystick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalAxisJoystick(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void positionToStart() {
        onDragStart();
        // Offsets the child by half the view height minus half its own height, using integer
        // division: a height of 400 and a child of 100 give 150.
        draggedChild.setTranslationY(getHeight() / 2 - draggedChild.getHeight() / 2);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20);
        paintDisabled = new Paint();
        paintDisabled.setColor(Color.argb(0xFF, 0xE8, 0x43, 0x5D));
        paintDisabled.setStrokeCap(Paint.Cap.ROUND);
        paintDisabled.setStrokeWidth(20);
    }

    @Override
    public void setActivated(boolean activated) {
        // Passes the incoming value, because isActivated() would still return the old state before
        // super.setActivated runs.
        setViewState(isEnabled(), activated);
        super.setActivated(activated);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setViewState(enabled, isActivated());
        super.setEnabled(enabled);
    }

    private void setViewState(boolean enabled, boolean activated) {
        // Any state other than enabled and activated falls to the disabled paint.
        if (enabled && activated) {
            usedPaint = paint;
        } else {
            usedPaint = paintDisabled;
        }
        this.positionToStart();
    }

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(getContext(), attrs);
        // Overrides any gravity read from XML, so children are always centered.
        frameParams.gravity = Gravity.CENTER;
        return frameParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams (@NonNull ViewGroup.LayoutParams p)
    {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(p);
        frameParams.gravity = Gravity.CENTER;
        return frameParams;
    }

    @Override
    public FrameLayout.LayoutParams generateDefaultLayoutParams()
    {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw, so whatever the superclass draws appears on top of the line.
        canvas.drawLine(centerX, getPaddingTop(), centerX, getHeight() - getPaddingBottom(), usedPaint);
        super.onDraw(canvas);
    }
}
