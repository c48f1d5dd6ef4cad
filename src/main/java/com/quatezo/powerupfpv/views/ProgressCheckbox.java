package com.quatezo.powerupfpv.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatezo.powerupfpv.R;

/**
 * Custom view which is a combination of a check box and a progress image view.
 *
 * It will  load either a progress cycle icon or a checkbox based on whether it is checked, being tapped or in progress.
 *
 * Call {@link #setChecked(boolean)} with true to load the checkbox in checked state.
 * Call {@link #setChecked(boolean)} with false to load the unchecked checkbox.
 * call {@link #onProgressFinished()} to load the check box in checked state.
 * Call {@link #onProgressCanceled()} to load the check box with cross.
 * call {@link #updateProgress(int)} with progress to start showing progress animation of the view.
 */

public class ProgressCheckbox extends FrameLayout {

    /**
     * One image step covers this much progress, giving twelve steps (0 to 11) across a 0..100
     * range.
     */
    public static final float PROGRESS_STEP = 8.3f;

    private CheckBox checkBox;
    private ImageView progressIcon;

    private boolean isEnabled;
    private boolean isChecked;
    private boolean isInProgress;
    private int progress;
    private boolean isCancelled;
    private boolean isProgressCompleted;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public ProgressCheckbox(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, @Nullable AttributeSet attributeSet) {
        checkBox = new CheckBox(context, attributeSet);

        // A null attribute set gives no drawable, and the box keeps the CheckBox's own.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressCheckbox);
        final Drawable drawable = a.getDrawable(R.styleable.ProgressCheckbox_checkbox_drawable);
        if (drawable != null) {
            checkBox.setButtonDrawable(drawable);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean localIsChecked) {
                /*if progress has completed or was cancelled, return the drawable to the state it was
                in at start up */
                if (drawable != null && ((isProgressCompleted && isChecked) || (isCancelled && isChecked))) {
                    checkBox.setButtonDrawable(drawable);
                }
                isChecked = localIsChecked;
                //use the listener to invoke the same callback to this hosting class
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }

        });

        a.recycle();
        addView(checkBox);

        // The same attribute set is passed to both children, so layout attributes apply to each of
        // them.
        progressIcon = new ImageView(context, attributeSet);
        progressIcon.setImageResource(R.drawable.rectangle_full_12);
        progressIcon.setVisibility(View.GONE);
        addView(progressIcon);
    }
    public ProgressCheckbox(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        checkBox.setEnabled(enabled);
    }

    public void setChecked(boolean checked) {
        // setChecked on the CheckBox may run the listener first, which sees the old isChecked; the
        // field is then set again here.
        checkBox.setChecked(checked);
        this.isChecked = checked;
    }

    public void setProgressCompleted(boolean isDownloadCompleted) {
        this.isProgressCompleted = isDownloadCompleted;
        if (isDownloadCompleted) {

            checkBox.setButtonDrawable(R.drawable.rectangle_check);

        } else {

            checkBox.setButtonDrawable(R.drawable.rectangle_checkbox_selector);
        }
    }

    public void updateProgress(int progress) {
        // Only the first update after creation, finish or cancel resets progress to zero and swaps
        // the checkbox for the progress icon.
        if (!isInProgress)
            // only start progress the first time
            startProgress();

        //show progress based on current progress and given progress
        if (progress + PROGRESS_STEP > this.progress) {

            this.progress = progress;

            progressIcon.setImageResource(getImageResourceId(progress));
        }
    }

    /**
     * Resets the progress and switches from the checkbox to the progress icon.
     */
    private void startProgress() {
        // Clearing isCancelled stops the tap listener from later restoring the start-up drawable
        // after a fresh run.
        isCancelled = false;
        isInProgress = true;
        progress = 0;
        checkBox.setVisibility(View.GONE);
        progressIcon.setVisibility(View.VISIBLE);
    }

    @DrawableRes
    private int getImageResourceId(int progress) {
        @DrawableRes
        int res = R.drawable.rectangle_full_12;
        // Integer division by 8.3 maps progress 0..99 onto steps 0..11, e.g. 50 / 8.3 = 6.02 gives
        // step 6 and rectangle_full_6. Progress 100 gives step 12, drawn as the last step like 11;
        // a negative value keeps the default full_12 image.
        switch ((int) (progress / PROGRESS_STEP)) {
            case 0:
                res = R.drawable.rectangle_full_12;
                break;
            case 1:
                res = R.drawable.rectangle_full_11;
                break;
            case 2:
                res = R.drawable.rectangle_full_10;
                break;
            case 3:
                res = R.drawable.rectangle_full_9;
                break;
            case 4:
                res = R.drawable.rectangle_full_8;
                break;
            case 5:
                res = R.drawable.rectangle_full_7;
                break;
            case 6:
                res = R.drawable.rectangle_full_6;
                break;
            case 7:
                res = R.drawable.rectangle_full_5;
                break;
            case 8:
                res = R.drawable.rectangle_full_4;
                break;
            case 9:
                res = R.drawable.rectangle_full_3;
                break;
            case 10:
                res = R.drawable.rectangle_full_2;
                break;
            case 11:
            case 12:
                res = R.drawable.rectangle_full_1;
                break;
        }
        return res;
    }

    public void onProgressFinished() {
        isInProgress = false;
        isProgressCompleted = true;
        // Only the field is set here; the CheckBox's own checked state is untouched and no
        // listener fires.
        isChecked = true;

        progressIcon.setVisibility(View.GONE);
        checkBox.setButtonDrawable(R.drawable.rectangle_check);
        checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike onProgressCanceled, this leaves isCancelled and the current button drawable
     * unchanged.
     */
    public void cancelProgress() {

        isInProgress = false;
        isProgressCompleted = false;

        progressIcon.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
    }

    public void onProgressCanceled() {
        isCancelled = true;
        isInProgress = false;
        isProgressCompleted = false;
        progressIcon.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setButtonDrawable(R.drawable.rectangle_x);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }
}
