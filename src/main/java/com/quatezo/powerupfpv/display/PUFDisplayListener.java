/*
 * Display mode constants; PUFSurfaceView.switchRenderer maps MODE_FPV to the FPV renderer and any
 * other value to the joypad renderer.
 */
package com.quatezo.powerupfpv.display;

public interface PUFDisplayListener {
    int MODE_JOYPAD = 1;
    int MODE_FPV = 2;
}
