/* Stand-in for the Google VR SDK (com.google.vr.cardboard.ThreadUtils): runOnUiThread posts the
   runnable to the main looper. */
package com.google.vr.cardboard;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
