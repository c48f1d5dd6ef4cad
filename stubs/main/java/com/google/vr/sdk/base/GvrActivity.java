/* Stand-in for the Google VR SDK (com.google.vr.sdk.base.GvrActivity): an Activity that keeps the
   screen on and passes its pause and resume to the GvrView given to setGvrView. */
package com.google.vr.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class GvrActivity extends Activity {

    private GvrView gvrView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setGvrView(GvrView view) {
        gvrView = view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gvrView != null) {
            gvrView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (gvrView != null) {
            gvrView.onPause();
        }
        super.onPause();
    }
}
