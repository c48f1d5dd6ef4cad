package com.quatezo.powerupfpv.sound;

import android.content.Context;

/**
 * Common interface for all classes which manage playing sounds in
 * the Power Up FPV application.
 */
public interface SoundEffectsInterface {
    /**
     * Must be called before playSound or relese.
     */
    void init(Context context);

    void playSound(String eventName, int vibrationDuration);

    /**
     * Frees audio resources. Do not play sounds afterwards.
     */
    void relese();
}
