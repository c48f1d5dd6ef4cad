/*
 * Stores two boolean flags in the supplied SharedPreferences: the sign-up state, which reads false
 * until written, and the phone-in-device popup flag, which reads true until written. Writes use
 * apply(), so later reads see the new value at once while the disk write happens in the
 * background.
 */
package com.quatezo.powerupfpv.utils;

import android.content.SharedPreferences;

public class SharedPreferencesManager {
    private static final String IS_SIGNED_UP = "is_signed_up";
    public static final String SHOW_POPUP = "show_popup";

    private SharedPreferences sharedPreferences;

    public SharedPreferencesManager(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void setUserSigned(Boolean isUserSigned) {
        sharedPreferences.edit().putBoolean(IS_SIGNED_UP,isUserSigned).apply();
    }

    public boolean isUserSigned() {
        return sharedPreferences.getBoolean(IS_SIGNED_UP,false);
    }

    public void setUserPutPhoneInDevicePopup(Boolean showPopup) {
        sharedPreferences.edit().putBoolean(SHOW_POPUP,showPopup).apply();
    }

    public boolean getUserPutPhoneInDevicePopup() {
        return sharedPreferences.getBoolean(SHOW_POPUP,true);
    }

}
