/*
 * Runs the launcher, IntroActivity, under Robolectric with native graphics, after starting a
 * mailing-list server and a drone FTP server and pointing the app at them through system
 * properties. It copies the decor view into a bitmap with PixelCopy, writes that as a PNG under
 * target, and prints the visible texts by walking the view tree. The drone server is stopped in
 * finally, then the mailing-list server is closed by the try-with-resources, in that order.
 */
package com.quatezo.powerupfpv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatezo.powerupfpv.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standins.DroneFtpServer;
import standins.MailingListServer;

/**
 * The program's start (README): runs the launcher, IntroActivity, in Robolectric with the stand-ins
 * up, saves a PNG of its screen as target/intro-screen.png and prints the texts it shows.
 * Not part of the test run; `mvn -q test -Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        try (MailingListServer mailingList = new MailingListServer()) {
            DroneFtpServer drone = new DroneFtpServer();
            // These are set before the activity is built, so they are in place when it starts; the
            // firmware host and port reuse the drone server's address and port.
            System.setProperty("powerupfpv.api.url", mailingList.getBaseUrl());
            System.setProperty("arsdk.device.address", "127.0.0.1");
            System.setProperty("arsdk.ftp.port", String.valueOf(drone.getPort()));
            System.setProperty("powerupfpv.firmware.host", "127.0.0.1");
            System.setProperty("powerupfpv.firmware.port", String.valueOf(drone.getPort()));
            try {
                IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
                ShadowLooper.idleMainLooper();
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                // The callback does nothing; the main looper is idled next so the copy has
                // finished before the bitmap is written.
                PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
                ShadowLooper.idleMainLooper();
                File png = new File("target/intro-screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen saved: " + png.getAbsolutePath());
                printTexts(root);
            } finally {
                drone.stop();
            }
        }
    }

    /**
     * Walks the tree depth first: a view that is not visible skips its whole subtree, and a
     * TextView with empty text prints its hint instead, so an empty field hinted "Email" prints "
     * Email"; a view with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
