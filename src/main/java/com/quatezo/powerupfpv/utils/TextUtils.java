package com.quatezo.powerupfpv.utils;

import android.util.Patterns;

/**
 * Text checks for user input.
 */
public class TextUtils {

    /**
     * @return true only for a well-formed email address; false for null or empty text.
     */
    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
