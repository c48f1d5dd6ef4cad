/*
 * Callback receiving a text message alongside an integer progress value.
 */
package com.quatezo.powerupfpv.utils;

public interface ProgressInputStreamCallback {
    void onProgress(String message, int progress);
}
