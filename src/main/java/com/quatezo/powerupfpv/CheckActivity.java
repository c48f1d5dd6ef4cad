package com.quatezo.powerupfpv;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.drone.PUFDroneControllerApi;
import com.quatezo.powerupfpv.drone.PUFDroneDiscovery;

/**
 * Shows the splash image until the first video frame arrives, then shows that single frame and
 * ignores every later one.
 */
public class CheckActivity extends AppCompatActivity
        implements PUFDroneControllerApi.PUFDroneVideoFrameReceivedListener,
        PUFDroneControllerApi.PUFDroneConnectionListener {

    private PUFDroneDiscovery mDroneDiscovery;
    private ImageView imageView;
    private boolean isFirst;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_activity_layout);


        imageView = findViewById(R.id.image_view);
        imageView.setImageResource(R.drawable.splash);
        isFirst = true;

        initDiscovery();
    }

    @Override
    public void onDroneConnectionStateChange(int state, PUFDroneControllerApi droneApi) {
        // Runs on every connection state change, whatever the state value, and registers this
        // activity for frames each time.
        PUFDroneController.getInstance(this).setVideoFrameReceivedListener(this);
    }

    @Override
    public void onDroneVideoFrameReceived(Bitmap bitmap) {
        // Only the first frame is drawn, so the image stays on it.
        // Frames arrive on the controller's frames thread, so the view is set on the main thread.
        if (isFirst) {
            runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            isFirst = false;
        }
    }

    /**
     * The listener is set before discovery starts so a connection callback cannot arrive with no
     * listener in place.
     */
    private void initDiscovery() {
        mDroneDiscovery = PUFDroneDiscovery.getInstance(this);
        mDroneDiscovery.setConnectionListener(this);
        mDroneDiscovery.startDiscovery();
    }

    /**
     * The singletons hold this activity only while it is in front; onPause lets go of it, so a
     * closed or recreated activity gets no callbacks, and onResume takes the frames again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mDroneDiscovery.setConnectionListener(this);
        PUFDroneController.getInstance(this).setVideoFrameReceivedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDroneDiscovery.setConnectionListener(null);
        PUFDroneController.getInstance(this).setVideoFrameReceivedListener(null);
    }


}
