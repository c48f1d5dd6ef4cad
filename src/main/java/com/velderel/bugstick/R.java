package com.velderel.bugstick;

public final class R {
  public static final class attr {
        public static final int force_square=0x7f0100ea;
        public static final int motion_constraint=0x7f0100ed;
        public static final int radius=0x7f0100ec;
        public static final int should_lock=0x7f0100eb;
        public static final int start_on_first_touch=0x7f0100e9;
    }
    public static final class id {
        /** View will only move horizontally during drag / animation
         */
        public static final int Horizontal=0x7f0d0024;
        /** View may move freely (in both horizontal & vertical directions)
         during drag / animation
         */
        public static final int None=0x7f0d0025;
        /** View will only move vertically during drag / animation
         */
        public static final int Vertical=0x7f0d0026;
    }
    public static final class string {
        public static final int app_name=0x7f080039;
    }
    public static final class styleable {
        public static final int[] Joystick=new int[]{
                0x7f0100e9,0x7f0100ea,0x7f0100eb,0x7f0100ec,
                0x7f0100ed
        };
        public static final int Joystick_force_square=1;
        public static final int Joystick_motion_constraint=4;
        /** Radius of joystick movement area.
         Represents the maximum joystick displacement in pixels.
         */
        public static final int Joystick_radius=3;
        /** If true & {@code motion_constraint} is set, the joystick  will lock in place after
         initially moving in either the horizontal or vertical direction.
         Touch must be released for other direction to become available.
         */
        public static final int Joystick_should_lock=2;
        public static final int Joystick_start_on_first_touch=0;
    };
}
