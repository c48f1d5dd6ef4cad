/*
 * Tests SdCardModule transfers against a local drone FTP server. The cancel test builds a module
 * directly on an FTP queue connected to the local drone and cancels from inside the first progress
 * report above 0. The flight-media test goes through PUFDroneController and picks media by run id.
 * awaitIdleModule, which MediaCenterPresenterTest also uses, waits until no thread named
 * SdCardModule is alive; that is how both files know an asynchronous transfer has ended.
 */
package com.quatezo.powerupfpv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.parrot.arsdk.arutils.ARUTILS_DESTINATION_ENUM;
import com.parrot.arsdk.arutils.ARUTILS_FTP_TYPE_ENUM;
import com.parrot.arsdk.arutils.ARUtilsManager;
import com.quatezo.powerupfpv.drone.DroneTestSupport;
import com.quatezo.powerupfpv.drone.PUFDroneController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standins.DroneFtpServer;

/** Downloads of the SD card module: cancelling, and the last flight's media of PUFDroneController. */
@RunWith(RobolectricTestRunner.class)
public class SdCardModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private DroneFtpServer ftp;

    @Before
    public void setUp() {
        ftp = DroneTestSupport.setUpDrone(app);
    }

    @After
    public void tearDown() {
        DroneTestSupport.forgetDrone(app, ftp);
    }

    /** Waits for the module's threads to end. */
    static void awaitIdleModule() throws InterruptedException {
        // Polls the live threads by name, so it relies on the module's worker threads being named
        // SdCardModule.
        DroneTestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("SdCardModule")));
    }

    @Test
    public void cancellingStopsTheRunningTransferAndTheRestOfTheQueue() throws Exception {
        // The first file is big enough to report progress above 0 before it finishes, while the
        // second waits behind it in the queue.
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/a.jpg", new byte[2_000_000]);
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/b.jpg", new byte[10]);
        ARUtilsManager queue = new ARUtilsManager();
        queue.initFtp(app, DroneTestSupport.localDrone(), ARUTILS_DESTINATION_ENUM.ARUTILS_DESTINATION_DRONE, ARUTILS_FTP_TYPE_ENUM.ARUTILS_FTP_TYPE_GENERIC);
        SdCardModule module = new SdCardModule(new ARUtilsManager(), queue);
        module.addListener(new MediaDownloadListener(app) {
            @Override
            public void onDownloadProgressed(String mediaName, int progress) {
                heard.add(mediaName + " " + progress);
                // Cancels at the first progress above 0, stopping partway into a.jpg.
                if (progress > 0) {
                    module.cancelGetFlightMedias();
                }
            }

            @Override
            public void onDownloadComplete(String mediaName) {
                heard.add(mediaName + " done");
            }
        });

        module.downloadSelectedMedia(List.of(new DroneMediaItemMeta("a.jpg", "", 2_000_000),
                new DroneMediaItemMeta("b.jpg", "", 10)), false);
        awaitIdleModule();
        // Only 0 and 1 percent of a.jpg were heard, with no completion and nothing of b.jpg, and
        // neither file is left on the phone.
        assertEquals(List.of("a.jpg 0", "a.jpg 1"), heard);
        assertFalse(MediaCenterFragmentTest.onPhone("a.jpg").exists());
        assertFalse(MediaCenterFragmentTest.onPhone("b.jpg").exists());
    }

    @Test
    public void lastFlightMediasAreTheRunsWhenItsIdIsKnownElseTodays() throws Exception {
        // The names carry the run id between PowerUp_ and the index.
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/PowerUp_RUN1_1.jpg", new byte[10]);
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/PowerUp_RUN2_1.mov", new byte[10]);
        PUFDroneController controller = DroneTestSupport.startController(app);
        controller.addMediaDownloadListener(new MediaDownloadListener.Listener() {
            public void onMatchingMediasFound(int nbMedias) { heard.add("found " + nbMedias); }
            public void onDownloadProgressed(String mediaName, int progress) { }
            public void onDownloadComplete(String mediaName) { heard.add(mediaName); }
            public void onMediaListAcquired(List<DroneMediaItemMeta> mediaList) { }
            public void onMediaDeleted(String mediaName) { }
        });

        // With no run id known, both files match, as both were written today; found 2 comes before
        // either completion.
        controller.getLastFlightMedias();
        awaitIdleModule();
        DroneTestSupport.idle();
        assertEquals(List.of("found 2", "PowerUp_RUN1_1.jpg", "PowerUp_RUN2_1.mov"), heard);

        heard.clear();
        // Reports RUN2 as the drone's run id, the way the device controller delivers it.
        DroneTestSupport.receive(ARDeviceController.getLastCreated(), ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_RUNSTATE_RUNIDCHANGED,
                ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_RUNSTATE_RUNIDCHANGED_RUNID, "RUN2");
        controller.getLastFlightMedias();
        awaitIdleModule();
        DroneTestSupport.idle();
        // Now only the file named with RUN2 matches.
        assertEquals(List.of("found 1", "PowerUp_RUN2_1.mov"), heard);
    }
}
