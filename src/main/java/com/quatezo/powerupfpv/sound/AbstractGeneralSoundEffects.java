package com.quatezo.powerupfpv.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.util.HashMap;

/**
 * Abstract Sound Effects.
 * Loads the sound mapped to an event, plays it at the current media volume
 * and vibrates the device for the given duration.
 */
public abstract class AbstractGeneralSoundEffects implements SoundEffectsInterface {

    protected HashMap<String, Integer> soundPoolMap;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private float volume;
    private Context context;
    /**
     * Guards init so the pool and services are created only on the first call, and later contexts
     * are ignored.
     */
    private boolean isInited = false;

    @Override
    public void init(Context context) {
        if (!isInited) {
            this.context = context;
            initSoundMap();
            // The pool's stream limit equals the number of mapped events, so up to that many
            // sounds can play at once.
            soundPool = new SoundPool(soundPoolMap.size(),
                    AudioManager.STREAM_MUSIC, 0);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            isInited = true;
        }
    }

    protected abstract void initSoundMap();

    private void setVolumeLevel() {
        float actualVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts the media volume to SoundPool's 0..1 range, for example 7 of 15 gives about
        // 0.47.
        volume = actualVolume / maxVolume;
    }

    @Override
    public void playSound(final String eventName, int vibrationDuration) {
        // Read on every play, so changes to the media volume since the last sound are honored.
        setVolumeLevel();
        // The sample is loaded on every call and playback waits for the load. An unmapped event
        // name gives null, and unboxing it throws.
        soundPool.load(context, soundPoolMap.get(eventName), 1);
        // Each call replaces the single pool listener, which plays whichever sample has loaded.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) ->
                soundPool.play(sampleId, volume, volume, 1, 0, 1f));
        // vibrate the device for the given vibrationDuration
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The vibration starts 200 ms after the call, independent of when the sound actually
        // finishes loading.
        mainHandler.postDelayed(() -> {
            vibrator.vibrate(vibrationDuration);
        }, 200);
    }

    @Override
    public void relese() {
        // After release the pool is unusable, and init will not rebuild it because isInited stays
        // true.
        soundPool.release();
        audioManager.unloadSoundEffects();
    }
}
