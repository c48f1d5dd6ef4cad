/*
 * Each public request starts a thread and returns at once; a failed listing, download or deletion
 * is only logged, so callers learn of it by what the listeners do not receive. The listener list
 * is copy-on-write so these threads can walk it while listeners are added. The isCancelled flag is
 * shared, so a cancel stops every running download and any new download request clears it for all
 * of them.
 */
package com.quatezo.powerupfpv.video;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.parrot.arsdk.arutils.ARUtilsException;
import com.parrot.arsdk.arutils.ARUtilsManager;

import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reaches the media on the drone's SD card over FTP: lists them, with the thumbnails the drone
 * keeps beside them when asked, downloads them to the phone's DCIM/PowerUp folder and deletes them.
 * Listing uses the list session, downloads and deletions the queue session; each request runs on
 * its own thread and the listeners are told from there.
 */
public class SdCardModule {

    private static final String TAG = "SdCardModule";
    /** Where the drone keeps its media; the thumbnail of "name.ext" is THUMB_FOLDER/name.jpg. */
    static final String MEDIA_FOLDER = "internal_000/Powerup/media";
    static final String THUMB_FOLDER = "internal_000/Powerup/thumb";
    static final String LOCAL_FOLDER = "PowerUp";

    public interface Listener {
        void onMatchingMediasFound(int nbMedias);
        void onDownloadProgressed(String mediaName, int progress);
        void onDownloadComplete(String mediaName);
        void onMediaListAcquired(List<DroneMediaItemMeta> mediaList);
        void onMediaDeleted(String mediaName);
    }

    public interface OnProcessFinishedListener {
        void onProcessFinished();
    }

    /**
     * getMatchingMedias lists over the queue session, not this one; only getAllFlightMediaMeta
     * uses the list session.
     */
    private final ARUtilsManager ftpListManager;
    private final ARUtilsManager ftpQueueManager;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Set by cancelGetFlightMedias, cleared when a new download is asked for. */
    private volatile boolean isCancelled;

    public SdCardModule(ARUtilsManager ftpListManager, ARUtilsManager ftpQueueManager) {
        this.ftpListManager = ftpListManager;
        this.ftpQueueManager = ftpQueueManager;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Reports the media on the card, ordered by name, through onMediaListAcquired (an empty list
     * when the card cannot be read), then calls the callback if there is one.
     */
    public void getAllFlightMediaMeta(final boolean withThumbnail, final OnProcessFinishedListener callback) {
        new Thread(() -> {
            List<DroneMediaItemMeta> medias = new ArrayList<>();
            try {
                medias = listMedias(ftpListManager, withThumbnail);
            } catch (ARUtilsException e) {
                Log.e(TAG, "Listing the media failed", e);
            }
            for (Listener listener : listeners) {
                listener.onMediaListAcquired(medias);
            }
            // Called after every listener has had the list, on the same worker thread.
            if (callback != null) {
                callback.onProcessFinished();
            }
        }, TAG).start();
    }

    /** Downloads the media of the run whose id their names hold. */
    public void getFlightMedias(final String runId) {
        getMatchingMedias(runId, null);
    }

    /** Downloads the media taken today. */
    public void getTodaysFlightMedias() {
        getMatchingMedias(null, formatDate(new Date()));
    }

    public void cancelGetFlightMedias() {
        // Only sets the flag: the progress callback returns false from then on and downloadMedias
        // breaks before the next file; no listener is told.
        isCancelled = true;
    }

    public void downloadSelectedMedia(final List<DroneMediaItemMeta> items, final boolean deleteAfterDownload) {
        // Cleared before the thread starts, so a cancel made after this call applies to this
        // download.
        isCancelled = false;
        new Thread(() -> downloadMedias(items, deleteAfterDownload), TAG).start();
    }

    public void deleteMediaItems(final List<DroneMediaItemMeta> items) {
        // One after the other in list order; a failed deletion is logged and the rest still go on.
        new Thread(() -> {
            for (DroneMediaItemMeta media : items) {
                deleteMedia(media.getName());
            }
        }, TAG).start();
    }

    private void getMatchingMedias(final String runId, final String day) {
        isCancelled = false;
        new Thread(() -> {
            List<DroneMediaItemMeta> matching = new ArrayList<>();
            try {
                for (DroneMediaItemMeta media : listMedias(ftpQueueManager, false)) {
                    // With a runId the name must contain it anywhere ("42" matches both
                    // "run_42.mp4" and "run_142.mp4"); otherwise day must equal the date string,
                    // so a media with an empty date never matches.
                    if (runId != null ? media.getName().contains(runId) : day.equals(media.getDate())) {
                        matching.add(media);
                    }
                }
            } catch (ARUtilsException e) {
                Log.e(TAG, "Listing the media failed", e);
            }
            // Sent even when the listing failed, with 0, and the download then runs over an empty
            // list.
            for (Listener listener : listeners) {
                listener.onMatchingMediasFound(matching.size());
            }
            downloadMedias(matching, false);
        }, TAG).start();
    }

    private List<DroneMediaItemMeta> listMedias(ARUtilsManager manager, boolean withThumbnail) throws ARUtilsException {
        List<DroneMediaItemMeta> medias = new ArrayList<>();
        for (FTPFile file : manager.ftpList(MEDIA_FOLDER)) {
            if (file.isFile()) {
                String date = file.getTimestamp() != null ? formatDate(file.getTimestamp().getTime()) : "";
                medias.add(new DroneMediaItemMeta(file.getName(), date, file.getSize()));
            }
        }
        // String.compareTo orders by character code: "B.mp4" comes before "a.mp4", and "10.mp4"
        // before "9.mp4".
        Collections.sort(medias, (a, b) -> a.getName().compareTo(b.getName()));
        if (withThumbnail) {
            for (DroneMediaItemMeta media : medias) {
                // One request per media; since the extension is dropped, "x.mp4" and "x.mov" would
                // both read thumb/x.jpg.
                byte[] thumbnail = manager.ftpGetBytes(THUMB_FOLDER + "/" + media.getPresentedName() + ".jpg");
                if (thumbnail != null) {
                    media.setThumbnail(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
                }
            }
        }
        return medias;
    }

    /** Downloads one media after the other until done or cancelled. */
    private void downloadMedias(List<DroneMediaItemMeta> medias, boolean deleteAfterDownload) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), LOCAL_FOLDER);
        folder.mkdirs();
        for (DroneMediaItemMeta media : medias) {
            if (isCancelled) {
                break;
            }
            final String name = media.getName();
            final long size = media.getSizeInBytes();
            // A one-element array lets the lambda update the last percent, since a captured local
            // must be effectively final; it limits onDownloadProgressed to one call per percent
            // change.
            final int[] lastProgress = {-1};
            try {
                boolean complete = ftpQueueManager.ftpGet(MEDIA_FOLDER + "/" + name, new File(folder, name), received -> {
                    // Percent of this file alone: 512000 of 2048000 bytes gives 25; a size of 0
                    // gives 0 throughout.
                    int progress = size > 0 ? (int) (received * 100 / size) : 0;
                    if (progress != lastProgress[0]) {
                        lastProgress[0] = progress;
                        for (Listener listener : listeners) {
                            listener.onDownloadProgressed(name, progress);
                        }
                    }
                    return !isCancelled;
                });
                // Only a transfer that reports complete is announced and, if asked, deleted, so a
                // cancelled or partial file stays on the card.
                if (complete) {
                    for (Listener listener : listeners) {
                        listener.onDownloadComplete(name);
                    }
                    if (deleteAfterDownload) {
                        deleteMedia(name);
                    }
                }
            } catch (ARUtilsException e) {
                Log.e(TAG, "Downloading " + name + " failed", e);
            }
        }
    }

    private void deleteMedia(String name) {
        try {
            ftpQueueManager.ftpDelete(MEDIA_FOLDER + "/" + name);
            // Sent only when ftpDelete returned without an exception.
            for (Listener listener : listeners) {
                listener.onMediaDeleted(name);
            }
        } catch (ARUtilsException e) {
            Log.e(TAG, "Deleting " + name + " failed", e);
        }
    }

    private static String formatDate(Date date) {
        // Medium style in the default locale and time zone, so both sides of the day match come
        // from this method.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
