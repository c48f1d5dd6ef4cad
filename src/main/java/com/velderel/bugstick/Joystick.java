package com.velderel.bugstick;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout whose single child follows the touch within {@code radius} of the centre and
 * settles back to the centre on release. Listeners get onDown when a drag starts, onDrag with the
 * direction and the distance of the child, and onUp when it ends.
 */
public class Joystick extends FrameLayout {
    private static final long SETTLE_DURATION_MS = 100L;

    /**
     * The values of the motion_constraint attr, in its enum order.
     */
    public enum MotionConstraint {
        None,
        Horizontal,
        Vertical
    }

    private final List<JoystickListener> listeners = new ArrayList<>();
    private boolean startOnFirstTouch;
    private boolean forceSquare;
    private boolean shouldLock;
    private MotionConstraint motionConstraint;
    private float radius;
    private int touchSlop;
    private boolean detectingDrag;
    private boolean dragInProgress;
    private float downX;
    private float downY;
    // The axis chosen by the first move of a drag while should_lock is set; null until then.
    private MotionConstraint lockedAxis;

    protected float centerX;
    protected float centerY;
    protected View draggedChild;

    public Joystick(Context context) {
        super(context);
        init(context, null);
    }

    public Joystick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Joystick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Joystick(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Subclasses draw their track in onDraw, which a FrameLayout skips by default.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Joystick);
        startOnFirstTouch = a.getBoolean(R.styleable.Joystick_start_on_first_touch, true);
        forceSquare = a.getBoolean(R.styleable.Joystick_force_square, false);
        shouldLock = a.getBoolean(R.styleable.Joystick_should_lock, false);
        radius = a.getDimension(R.styleable.Joystick_radius, 0f);
        motionConstraint = MotionConstraint.values()[a.getInt(R.styleable.Joystick_motion_constraint, 0)];
        a.recycle();
    }

    public void addJoystickListener(JoystickListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (forceSquare) {
            int size = MeasureSpec.makeMeasureSpec(Math.min(getMeasuredWidth(), getMeasuredHeight()), MeasureSpec.EXACTLY);
            super.onMeasure(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    public void onViewAdded(View child) {
        if (draggedChild != null && draggedChild != child) {
            throw new IllegalStateException("Joystick can hold only one child");
        }
        draggedChild = child;
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        if (child == draggedChild) {
            draggedChild = null;
        }
        super.onViewRemoved(child);
    }

    /**
     * Without a radius attr the child may travel half the smaller side of the view.
     */
    float getRadius() {
        return radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
    }

    /**
     * Every touch on the joystick is its own, also when the child is clickable.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || draggedChild == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lockedAxis = null;
                if (startOnFirstTouch) {
                    startDrag();
                    moveChild(event.getX(), event.getY());
                } else {
                    detectingDrag = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Without start_on_first_touch the drag waits until the touch has moved past the
                // slop, so a tap does not move the child.
                if (detectingDrag && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    detectingDrag = false;
                    startDrag();
                }
                if (dragInProgress) {
                    moveChild(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                detectingDrag = false;
                if (dragInProgress) {
                    dragInProgress = false;
                    draggedChild.animate()
                            .translationX(0f)
                            .translationY(0f)
                            .setDuration(SETTLE_DURATION_MS)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                    for (JoystickListener listener : listeners) {
                        listener.onUp();
                    }
                }
                return true;
        }
        return false;
    }

    private void startDrag() {
        dragInProgress = true;
        onDragStart();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (JoystickListener listener : listeners) {
            listener.onDown();
        }
    }

    /**
     * Stops a settle animation that is still running, so the child stays where it is put next.
     */
    protected void onDragStart() {
        if (draggedChild != null) {
            draggedChild.animate().cancel();
        }
    }

    /**
     * Puts the child's centre on the touch point, held on the axes that the constraint and the
     * lock allow and within the radius, and reports its direction and distance.
     */
    private void moveChild(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        if (shouldLock && lockedAxis == null && (dx != 0 || dy != 0)) {
            lockedAxis = Math.abs(dx) >= Math.abs(dy) ? MotionConstraint.Horizontal : MotionConstraint.Vertical;
        }
        if (motionConstraint == MotionConstraint.Vertical || lockedAxis == MotionConstraint.Vertical) {
            dx = 0;
        }
        if (motionConstraint == MotionConstraint.Horizontal || lockedAxis == MotionConstraint.Horizontal) {
            dy = 0;
        }

        float maxRadius = getRadius();
        float distance = (float) Math.hypot(dx, dy);
        if (distance > maxRadius) {
            dx = dx * maxRadius / distance;
            dy = dy * maxRadius / distance;
            distance = maxRadius;
        }
        draggedChild.setTranslationX(dx);
        draggedChild.setTranslationY(dy);

        float offset = maxRadius > 0 ? distance / maxRadius : 0f;
        // Screen y grows downwards, so it is negated to count the degrees counter-clockwise.
        float degrees = (float) Math.toDegrees(Math.atan2(-dy, dx));
        for (JoystickListener listener : listeners) {
            listener.onDrag(degrees, offset);
        }
    }
}
