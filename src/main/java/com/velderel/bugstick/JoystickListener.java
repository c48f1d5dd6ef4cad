package com.velderel.bugstick;

/**
 * Told by a Joystick when a drag of its child starts, moves and ends.
 */
public interface JoystickListener {
    void onDown();

    /**
     * @param degrees direction of the child from the centre, counter-clockwise from the right
     *                (0 right, 90 up, -90 down, 180 left)
     * @param offset  distance of the child from the centre over the radius, 0..1
     */
    void onDrag(float degrees, float offset);

    void onUp();
}
