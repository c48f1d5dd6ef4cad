/*
 * Runs the media tab of IntroActivity against a local drone FTP server, which
 * DroneTestSupport.setUpDrone starts and forgetDrone shuts down. The main test seeds the drone's
 * media and thumbnail folders, joins the drone's wifi, marks the user signed and reports the SD
 * card. It then opens the media tab, waits for the list and thumbnails, and selects every item. It
 * downloads with delete-after-download ticked, then checks the bytes on the phone, the emptied
 * drone folder and the notices. A second test checks that a ProgressCheckbox built in code reports
 * taps on its first child to the checked listener. onPhone is shared with SdCardModuleTest as the
 * place where downloads land.
 */
package com.quatezo.powerupfpv.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.intro.IntroActivity;
import com.quatezo.powerupfpv.intro.IntroActivityTest;
import com.quatezo.powerupfpv.utils.SharedPreferencesManager;
import com.quatezo.powerupfpv.views.ProgressCheckbox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standins.DroneFtpServer;

/** The media tab of the intro screen with a connected drone whose SD card holds a photo and a video. */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterFragmentTest {

    /**
     * Drone-side folder for thumbnails, next to DroneFtpServer.MEDIA_FOLDER.
     */
    private static final String THUMB_FOLDER = "/internal_000/Powerup/thumb";

    private final Application app = RuntimeEnvironment.getApplication();
    private DroneFtpServer ftp;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    /**
     * Where a download ends up: DCIM/PowerUp in public external storage, under its drone-side file
     * name.
     */
    static File onPhone(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PowerUp"), name);
    }

    @Test
    public void listsThenDownloadsBothMediaAndDeletesThemFromTheDrone() throws Exception {
        byte[] photo = new byte[300_000];
        byte[] video = new byte[50_000];
        for (int i = 0; i < photo.length; i++) {
            // The photo's bytes count up and wrap, so a reordered or truncated transfer fails the
            // byte comparison.
            photo[i] = (byte) i;
        }
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/PowerUp_0001.jpg", photo);
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/PowerUp_0002.mov", video);
        ftp.addFile(THUMB_FOLDER + "/PowerUp_0001.jpg", DroneTestSupport.jpeg(8));
        // The video's thumbnail is a .jpg too; thumbnails are matched to media by base name.
        ftp.addFile(THUMB_FOLDER + "/PowerUp_0002.jpg", DroneTestSupport.jpeg(8));
        DroneTestSupport.joinWifi(app, "PowerUp_FPV");
        // Set before the activity is built, so it opens past the sign-up form.
        new SharedPreferencesManager(app.getSharedPreferences("POWERUP_XFPV", Context.MODE_PRIVATE)).setUserSigned(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        DroneTestSupport.idle();
        // idle() lets the app connect first; the SD card state is then reported on the device
        // controller that connection created.
        DroneTestSupport.reportSdCard(ARDeviceController.getLastCreated());

        intro.findViewById(R.id.nav_media).performClick();
        MediaCenterFragment media = (MediaCenterFragment) IntroActivityTest.shown(intro);
        View view = media.getView();
        // The list comes first, the thumbnails and video marks with the second pass.
        DroneTestSupport.idleUntil(() -> media.getDataSet().size() == 2 && media.getDataSet().get(1).getThumbnail() != null);
        RecyclerView list = view.findViewById(R.id.media_recycler_view);
        // Sizes are whole kilobytes of 1024 bytes: 300000 / 1024 = 292.97 shows as 293 and 50000 /
        // 1024 = 48.83 as 49; the title drops the extension and only the video shows the play
        // icon.
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "PowerUp_0001", "293 KB", View.INVISIBLE);
        assertRow(list.getChildAt(1), "PowerUp_0002", "49 KB", View.VISIBLE);
        assertNotNull(media.getDataSet().get(0).getThumbnail());

        // Selecting every item shows the download footer; starting the download swaps it for the
        // downloading footer with a total of 2.
        view.findViewById(R.id.check_all).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.download_footer).getVisibility());
        ((CheckBox) view.findViewById(R.id.delete_after_download_checkbox)).setChecked(true);
        view.findViewById(R.id.download_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.downloading_footer).getVisibility());
        assertEquals("2", ((TextView) view.findViewById(R.id.max_to_download_number)).getText().toString());

        // Transfers finish asynchronously, so the test polls for the success notice instead of
        // asserting at once.
        DroneTestSupport.idleUntil(() -> view.findViewById(R.id.download_success_notice).getVisibility() == View.VISIBLE);
        assertEquals("2/", ((TextView) view.findViewById(R.id.downloaded_media_counter)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.downloading_footer).getVisibility());
        // Both files must match byte for byte, under their drone-side names.
        assertArrayEquals(photo, Files.readAllBytes(onPhone("PowerUp_0001.jpg").toPath()));
        assertArrayEquals(video, Files.readAllBytes(onPhone("PowerUp_0002.mov").toPath()));

        // Then both leave the drone and the list, which shows the notice.
        DroneTestSupport.idleUntil(() -> media.getDataSet().isEmpty());
        // Deletion follows the download because delete-after-download was ticked, leaving the
        // drone's media folder empty.
        assertTrue(ftp.list(DroneFtpServer.MEDIA_FOLDER).isEmpty());
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_media_notice).getVisibility());
        // The back button hides the success notice again.
        view.findViewById(R.id.success_back_button).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.download_success_notice).getVisibility());
    }

    @Test
    public void aCheckboxMadeInCodeReportsTaps() {
        ProgressCheckbox box = new ProgressCheckbox(app);
        List<Boolean> heard = new ArrayList<>();
        box.setOnCheckedChangeListener((button, checked) -> heard.add(checked));
        // The tap target is the box's first child; two taps report true then false, so a box made
        // in code starts unchecked and toggles.
        box.getChildAt(0).performClick();
        box.getChildAt(0).performClick();
        assertEquals(List.of(true, false), heard);
    }

    /**
     * Checks a row's title, size text, a non-empty date, and the play icon's visibility against
     * the value passed in.
     */
    private static void assertRow(View row, String title, String size, int playIcon) {
        assertEquals(title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(size, ((TextView) row.findViewById(R.id.size)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);
        assertEquals(playIcon, row.findViewById(R.id.play_icon).getVisibility());
    }
}
