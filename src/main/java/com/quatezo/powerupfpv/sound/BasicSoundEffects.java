/*
 * Supplies the app's sound effects through one shared instance, mapping six event names to raw
 * sound resources. The base class calls initSoundMap during init and sizes its sound pool from
 * this map, so each entry added here also raises the pool's stream count.
 */
package com.quatezo.powerupfpv.sound;

import com.quatezo.powerupfpv.R;

import java.util.HashMap;

public class BasicSoundEffects extends AbstractGeneralSoundEffects {

    public static final String EVENT_CAMERA = "camera";
    public static final String EVENT_REC_ON = "rec_on";
    public static final String EVENT_REC_OFF = "rec_off";
    public static final String EVENT_CLEARED_FOR_TAKE_OFF = "cleared fo take off";
    public static final String EVENT_RETURN_HOME = "return home";
    public static final String EVENT_LOW_BATTERY = "low battery";
    private static BasicSoundEffects instance;

    private BasicSoundEffects() {}

    /**
     * Singleton sound effects provider.
     *
     * @return An object to play sounds.
     */
    public static BasicSoundEffects get() {
        if (instance == null) {
            instance = new BasicSoundEffects();
        }
        return instance;
    }

    @Override
    protected void initSoundMap() {
        // The capacity of 3 is only a starting hint; the map grows to hold all six entries.
        soundPoolMap = new HashMap<>(3);
        soundPoolMap.put(EVENT_CAMERA, R.raw.camera_shutter_click);
        soundPoolMap.put(EVENT_REC_ON, R.raw.video_on);
        soundPoolMap.put(EVENT_REC_OFF, R.raw.video_off);
        soundPoolMap.put(EVENT_CLEARED_FOR_TAKE_OFF, R.raw.cleared_for_take_off_01);
        soundPoolMap.put(EVENT_RETURN_HOME, R.raw.return_home);
        soundPoolMap.put(EVENT_LOW_BATTERY, R.raw.low_battery);
    }
}
