/*
 * Callback that LongClickListener runs when a press lasts long enough.
 */
package com.quatezo.powerupfpv.utils;

public interface LongClickAction {
    void runAction();
}
