/*
 * Name, date and size are fixed at construction; the thumbnail, file kind, download flags and
 * progress are set afterwards by whoever lists or downloads the media. Each setter changes only
 * its own field, so the flags are independent of one another.
 */
package com.quatezo.powerupfpv.video;

import android.graphics.Bitmap;

import java.util.Locale;

/**
 * A media file on the drone's SD card as the media list shows it, with the selection and download
 * state of its row.
 */
public class DroneMediaItemMeta {

    private final String name;
    private final String date;
    private final long sizeInBytes;
    /**
     * Null until set; SdCardModule sets it only when thumbnails are asked for and the drone
     * returns bytes, and a failed decode leaves it null as well.
     */
    private Bitmap thumbnail;
    private boolean isVideoFile;
    private boolean isForDownload;
    private boolean isDownloadInProgress;
    private boolean isDownloadCompleted;
    private boolean isCancelled;
    private int progress;

    public DroneMediaItemMeta(String name, String date, long sizeInBytes) {
        this.name = name;
        // Already formatted text, or empty when the listing had no timestamp; matching by day
        // compares this string exactly.
        this.date = date;
        this.sizeInBytes = sizeInBytes;
    }

    /** The file name on the drone. */
    public String getName() {
        return name;
    }

    /** The file name without its extension. */
    public String getPresentedName() {
        // dot > 0 keeps a name whose only dot is its first character whole, and a name without a
        // dot (-1) is returned as is; "a.b.mp4" gives "a.b".
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getDate() {
        return date;
    }

    /** The size as shown, in KB below a megabyte, else in MB. */
    public String getSize() {
        if (sizeInBytes < 1024 * 1024) {
            // Rounded up to whole KB: 1 byte gives 1 KB, 1500 bytes gives (1500 + 1023) / 1024 = 2
            // KB, 0 bytes gives 0 KB.
            return String.format(Locale.getDefault(), "%d KB", (sizeInBytes + 1023) / 1024);
        }
        // From 1048576 bytes on, one decimal with the locale's separator: 1572864 bytes gives 1.5
        // MB.
        return String.format(Locale.getDefault(), "%.1f MB", sizeInBytes / (1024f * 1024f));
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isVideoFile() {
        return isVideoFile;
    }

    public void setVideoFile(boolean videoFile) {
        isVideoFile = videoFile;
    }

    public boolean isForDownload() {
        return isForDownload;
    }

    public void setIsForDownload(boolean forDownload) {
        isForDownload = forDownload;
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    public void setIsDownloadInProgress(boolean downloadInProgress) {
        isDownloadInProgress = downloadInProgress;
    }

    public boolean isDownloadCompleted() {
        return isDownloadCompleted;
    }

    public void setIsDownloadCompleted(boolean downloadCompleted) {
        isDownloadCompleted = downloadCompleted;
    }

    /**
     * Both setter names set the same flag.
     */
    public void setDownloadCompleted(boolean downloadCompleted) {
        setIsDownloadCompleted(downloadCompleted);
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
