/*
 * Exercises MediaCenterPresenter without real UI. FakeView records each call as a short string in
 * calls and holds the dataSet the presenter reads. setUp seeds the drone's FTP media folder and
 * the view's dataSet with the same two 100-byte files, a.jpg and b.mov, so the indexes in dataSet
 * line up with the files on the drone. Tests tick rows, start downloads, cancel and report
 * completions, then compare the recorded call sequence. tearDown waits for SdCardModule's threads
 * to end before it destroys the presenter and the drone.
 */
package com.quatezo.powerupfpv.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quatezo.powerupfpv.drone.DroneTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standins.DroneFtpServer;

/** The presenter's rules: the selection footer, cancelling and counting the finished downloads. */
@RunWith(RobolectricTestRunner.class)
public class MediaCenterPresenterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FakeView view = new FakeView();
    private DroneFtpServer ftp;
    private MediaCenterPresenter presenter;

    @Before
    public void setUp() throws Exception {
        ftp = DroneTestSupport.setUpDrone(app);
        presenter = new MediaCenterPresenter(DroneTestSupport.startController(app), view);
        presenter.initMediaListener();
        for (String name : new String[]{"a.jpg", "b.mov"}) {
            ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/" + name, new byte[100]);
            view.dataSet.add(new DroneMediaItemMeta(name, "", 100));
        }
    }

    @After
    public void tearDown() throws Exception {
        // No module thread may still be talking to the drone when it is torn down.
        SdCardModuleTest.awaitIdleModule();
        presenter.onDestroy();
        DroneTestSupport.forgetDrone(app, ftp);
    }

    /**
     * Mirrors a checkbox tap: the row is flagged first, then the presenter is told, so it sees the
     * updated flags when deciding on the footer.
     */
    private void tick(int position, boolean checked) {
        view.dataSet.get(position).setIsForDownload(checked);
        presenter.onMediaSelected(checked);
    }

    @Test
    public void theFooterShowsWithTheFirstTickAndHidesWithTheLast() {
        tick(0, true);
        tick(1, true);
        tick(0, false);
        // Only the first selection shows the footer; the second tick and unticking one of the two
        // change nothing.
        assertEquals(List.of("footer true"), view.calls);
        tick(1, false);
        presenter.selectAllMedia(view.dataSet, true);
        presenter.selectAllMedia(view.dataSet, false);
        view.calls.removeIf(call -> !call.startsWith("footer"));
        // Unticking the last row hides the footer, and select-all on then off shows and hides it
        // once each; other calls are filtered out before comparing.
        assertEquals(List.of("footer true", "footer false", "footer true", "footer false"), view.calls);
    }

    @Test
    public void cancelIsIgnoredUntilTheFirstProgressThenMarksTheRunningRow() throws Exception {
        presenter.selectAllMedia(view.dataSet, true);
        view.calls.clear();
        presenter.downloadMedia(view.dataSet, false);
        presenter.onDownloadCancel();
        // A cancel before any progress report is ignored; only the downloading footer for 2 items
        // has been shown.
        assertEquals(List.of("downloading 2 true"), view.calls);

        // Cancels from inside the first progress callback, the first moment a row is marked as
        // running.
        view.onProgress = presenter::onDownloadCancel;
        DroneTestSupport.idleUntil(() -> view.calls.contains("downloading 0 false"));
        // Cancelling at row 0 refreshes the list, hides the downloading footer with a count of 0
        // and brings the selection footer back.
        assertEquals(List.of("downloading 2 true", "progress 0", "update", "downloading 0 false", "footer true"),
                view.calls.subList(0, 5));
        // By the time onDownloadCancel returns, the running row is cancelled and no longer in
        // progress, so the cancel acts on that row synchronously.
        assertTrue(view.cancelledAtCancel);
    }

    @Test
    public void onlyTheLastCompletionEndsTheBatchAndDeletesOnce() throws Exception {
        presenter.selectAllMedia(view.dataSet, true);
        // true asks for deletion once the batch is downloaded.
        presenter.downloadMedia(view.dataSet, true);
        DroneTestSupport.idleUntil(() -> view.calls.contains("complete 1"));
        view.calls.clear();
        // Drives the count by hand after clearing the log: 1 of 2 changes nothing on the view.
        presenter.setNumDownloaded(1, 2);
        assertEquals(List.of(), view.calls);

        // Only reaching the total hides the downloading footer and shows the finished notice;
        // deletion then runs asynchronously, empties the folder and the dataSet, and ends with the
        // no-media notice.
        presenter.setNumDownloaded(2, 2);
        assertEquals(List.of("downloading 2 false", "finished true"), view.calls);
        DroneTestSupport.idleUntil(() -> view.dataSet.isEmpty());
        assertTrue(ftp.list(DroneFtpServer.MEDIA_FOLDER).isEmpty());
        assertEquals("noMedia", view.calls.get(view.calls.size() - 1));

        // A later batch's completion does not delete unless asked again.
        ftp.addFile(DroneFtpServer.MEDIA_FOLDER + "/c.jpg", new byte[1]);
        view.dataSet.add(new DroneMediaItemMeta("c.jpg", "", 1));
        tick(0, true);
        // The dataSet was emptied, so c.jpg is row 0; completing 1 of 1 ends the batch, but the
        // deletion request belonged to the earlier batch, so c.jpg stays on the drone and in the
        // list.
        presenter.setNumDownloaded(1, 1);
        SdCardModuleTest.awaitIdleModule();
        DroneTestSupport.idle();
        assertEquals(List.of("c.jpg"), ftp.list(DroneFtpServer.MEDIA_FOLDER));
        assertFalse(view.dataSet.isEmpty());
    }

    @Test
    public void thumbnailsGoToTheRowsOfTheirOwnNames() throws Exception {
        // Widths 4 and 8 tell which row received which thumbnail.
        ftp.addFile("/" + SdCardModule.THUMB_FOLDER + "/a.jpg", DroneTestSupport.jpeg(4));
        ftp.addFile("/" + SdCardModule.THUMB_FOLDER + "/b.jpg", DroneTestSupport.jpeg(8));
        // A row shown before its media left the card.
        view.dataSet.add(0, new DroneMediaItemMeta("0.jpg", "", 1));
        // The stale row shifts a and b to indexes 1 and 2, so thumbnails must be assigned by name,
        // not by position.
        presenter.acquireMediaItemsMeta();
        SdCardModuleTest.awaitIdleModule();
        DroneTestSupport.idle();
        // The row with no media file gets no thumbnail; a.jpg reads as a photo and b.mov as a
        // video.
        assertNull(view.dataSet.get(0).getThumbnail());
        assertEquals(4, view.dataSet.get(1).getThumbnail().getWidth());
        assertFalse(view.dataSet.get(1).isVideoFile());
        assertEquals(8, view.dataSet.get(2).getThumbnail().getWidth());
        assertTrue(view.dataSet.get(2).isVideoFile());
    }

    /** Records what the presenter shows; a download progress marks the row as the fragment does. */
    private static class FakeView implements MediaCenterContract.View {
        final List<DroneMediaItemMeta> dataSet = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        /**
         * Set by a test to run once inside the next progress callback, then cleared.
         */
        Runnable onProgress;
        /**
         * Whether, right after onProgress ran, the running row was cancelled and no longer
         * downloading.
         */
        boolean cancelledAtCancel;

        public void showNoMediaNotice() { calls.add("noMedia"); }
        public void showMediaList(List<DroneMediaItemMeta> list) { calls.add("list"); }
        public void showMediaItemProgress(int position, int progress) {
            calls.add("progress " + position);
            // Flags the row as the fragment does, so the cancel that onProgress triggers finds a
            // row in progress.
            dataSet.get(position).setIsDownloadInProgress(true);
            if (onProgress != null) {
                onProgress.run();
                // Cleared after running so the cancel happens once.
                onProgress = null;
                cancelledAtCancel = dataSet.get(position).isCancelled() && !dataSet.get(position).isDownloadInProgress();
            }
        }
        public void showMediaItemComplete(int position) { calls.add("complete " + position); }
        public void showDownloadFooter(boolean show) { calls.add("footer " + show); }
        public void showDownloadingFooter(int size, boolean show) { calls.add("downloading " + size + " " + show); }
        public List<DroneMediaItemMeta> getDataSet() { return dataSet; }
        /**
         * Not recorded, so thumbnail arrivals do not disturb the compared call lists.
         */
        public void updateThumbnail(int index) { }
        public void updateDataSet() { calls.add("update"); }
        public void removeMediaItemFromList(int position) { calls.add("removed " + position); }
        public void showDownloadFinishedNotice(boolean show) { calls.add("finished " + show); }
    }
}
