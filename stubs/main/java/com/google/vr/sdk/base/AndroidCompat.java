/* Stand-in for the Google VR SDK (com.google.vr.sdk.base.AndroidCompat): turns the window's
   sustained performance mode on or off where the platform has it (Android 7.0 and later). */
package com.google.vr.sdk.base;

import android.app.Activity;
import android.os.Build;

public class AndroidCompat {

    public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            activity.getWindow().setSustainedPerformanceMode(enabled);
        }
    }
}
