/*
 * Draws a box image with a thrust readout at the top and a roll readout at the left, and moves the
 * whole view around a stored base position as thrust and roll values arrive. Callers first give
 * the base point through setInitPos and the horizontal range through setRollWidth. After that,
 * setThrust shifts the view up from the base Y and setRoll shifts it sideways from the base X, and
 * each rewrites its percent text. Thrust from 70 to 80 percent swaps the frame image to a green
 * drawable, and any other thrust swaps it to a white one.
 */
package com.quatezo.powerupfpv.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.PUFPilot;
import com.quatezo.powerupfpv.utils.Utils;

import java.util.Locale;

public class ControlBox extends FrameLayout
{
    public static final String PERCENT = "%";
    public static final float UNDER_BIRD_OFFSET = 0.55f;
    public static final float IN_BIRD_OFFSET = 0.75f;
    private static final String TAG = "ControlBox";
    private TextView thrustMeter;
    private TextView rollMeter;
    private ImageView boxImage;
    /**
     * Pixels moved sideways per unit of roll; it stays 0 until setRollWidth is called, and while
     * it is 0 setRoll does not move the view.
     */
    private int rollWidth;
    ValueAnimator valueAnimator = new ValueAnimator();
    ValueAnimator rollValueAnimator = new ValueAnimator();
    /**
     * Remembers that the green frame is showing, so repeated thrust values inside the band do not
     * reload the drawable.
     */
    private boolean isGreenFrame = false;
    private float lastThrust = 0;
    /**
     * Base position from setInitPos; both stay 0 until it is called, so thrust and roll are
     * measured from the parent's origin until then.
     */
    private float controlBoxInitialX;
    private float controlBoxInitialY;
    private boolean isAnimating = false;
    private boolean isAnimatingRoll = false;

    public ControlBox(Context context)
    {
        super(context);
        init(context, null);
    }

    public ControlBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, final AttributeSet attr)
    {
        // With attr null, as from the one-argument constructor, the array holds no values and the
        // getters return their defaults, so the image gets no drawable and the meter size falls
        // back to 12.
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.ControlBox);
        // Added first, so it is drawn beneath the two meters.
        addBoxImage(context, a);
        thrustMeter = addMeter(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL, a);
        rollMeter = addMeter(context, Gravity.LEFT | Gravity.CENTER_VERTICAL, a);
        // Recycled only after both helpers have read from it, since a recycled array must not be
        // read.
        a.recycle();
    }

    private void addBoxImage(Context context, TypedArray attributes)
    {
        boxImage = new ImageView(context);
        boxImage.setImageDrawable(attributes.getDrawable(R.styleable.ControlBox_box_image));
        boxImage.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                  ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        addView(boxImage);
    }

    private TextView addMeter(Context context, int gravity, TypedArray attributes)
    {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        textView.setText("0" + PERCENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, attributes.getDimensionPixelSize(R.styleable.ControlBox_meter_text_size, 12));
        textView.setShadowLayer(1, 1, 1, Color.BLACK);
        textView.setTextColor(Color.WHITE);

        addView(textView);
        return textView;
    }

    public void setThrust(float y)
    {
        isAnimating = true;

        // Input up to IN_BIRD_OFFSET maps to the lower UNDER_BIRD_OFFSET of the travel, the rest to the remainder
        float offset;
        // For example, y = 0.5 gives c = 0.667 and offset = 0.367; y = 0.875 gives c = 0.5 and
        // offset = 0.55 + 0.45 × 0.5 = 0.775; y = 1 gives offset 1.
        if(y < IN_BIRD_OFFSET)
        {
            float c = y / IN_BIRD_OFFSET;
            offset = UNDER_BIRD_OFFSET * c;
        }
        else
        {
            float c = (y - IN_BIRD_OFFSET) / (1 - IN_BIRD_OFFSET);
            offset = UNDER_BIRD_OFFSET + (1 - UNDER_BIRD_OFFSET) * c;
        }
        // Subtracting moves the view up, because screen Y grows downward; offset 1 lifts it by the
        // full 126 dp.
        setY(controlBoxInitialY - Utils.dpToPx(126) * offset);
        // The cast truncates, so y = 0.799 shows 79 and still falls inside the green band.
        int thrustVal = (int) (100f * y);
        thrustMeter.setText(String.format(Locale.getDefault(), "%d%s", thrustVal, PERCENT));

        // Both ends are inclusive, so thrust from 70 through 80 shows the green frame.
        if(thrustVal >= 70 && thrustVal <= 80)
        {
            if(!isGreenFrame)
            {
                boxImage.setImageResource(R.drawable.frame_green);
                isGreenFrame = true;
            }
        }
        else
        {
            // Outside the band the flag is cleared and the white frame is set again on every call.
            isGreenFrame = false;
            boxImage.setImageResource(R.drawable.frame_white);
        }
    }

    public void setInitPos(float x, float y)
    {
        controlBoxInitialX = x;
        controlBoxInitialY = y;
    }

    public void setRoll(float roll)
    {
        isAnimatingRoll = true;
        // With rollWidth 200 and roll 0.5, the view sits 100 pixels right of its base X; a
        // negative roll moves it left.
        setX(controlBoxInitialX + rollWidth * roll);
        // The meter shows roll scaled by PUFPilot.rollLimitValue and truncated toward zero, not
        // the raw fraction.
        int rollVal = (int) (PUFPilot.rollLimitValue * roll);
        rollMeter.setText(String.format(Locale.getDefault(), "%d%s", rollVal, PERCENT));
    }

    public void setRollWidth(int w)
    {
        rollWidth = w;
    }

    private void translateY(float offset)
    {
        int controlBoxY = (int) (controlBoxInitialY - (getHeight() * (1.7f * offset)));
        int controlCurrentY = (int) getY();
        valueAnimator.removeAllUpdateListeners();
        valueAnimator.setIntValues(controlCurrentY, controlBoxY);
        valueAnimator.setDuration((long) (100f * offset));
        valueAnimator.addUpdateListener((ValueAnimator animation) ->
        {
            int y = (Integer) animation.getAnimatedValue();
            setY(y);
        });

        valueAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        valueAnimator.start();
    }

    private void translateX(float offset)
    {
        int controlBoxX = (int) (controlBoxInitialX + (rollWidth * offset));
        int controlCurrentX = (int) getX();
        rollValueAnimator.removeAllUpdateListeners();
        rollValueAnimator.setIntValues(controlCurrentX, controlBoxX);
        rollValueAnimator.setDuration((long) (Math.abs(offset) * 100f));
        rollValueAnimator.addUpdateListener((ValueAnimator animation) ->
        {
            int x = (Integer) animation.getAnimatedValue();
            setX(x);
        });

        rollValueAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                isAnimatingRoll = false;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        rollValueAnimator.start();
    }
}
