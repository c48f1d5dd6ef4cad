/*
 * Receives media callbacks from the SD card module and replays each one on the main thread of the
 * given context, handing it to every registered Listener. Each incoming method posts a runnable to
 * a Handler bound to the main looper, so listeners can update views directly. The notify methods
 * loop over a snapshot of the listener list, so a listener can add or remove listeners during a
 * callback without disturbing the loop in progress. A listener added twice receives each event
 * twice.
 */
package com.quatezo.powerupfpv.video;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class MediaDownloadListener implements SdCardModule.Listener {

    private Handler mHandler;
    private List<Listener> mListeners;

    public interface Listener {
        void onMatchingMediasFound(int nbMedias);
        void onDownloadProgressed(String mediaName, int progress);
        void onDownloadComplete(String mediaName);
        void onMediaListAcquired(List<DroneMediaItemMeta> mediaList);
        void onMediaDeleted(String mediaName);
    }

    public MediaDownloadListener(Context context) {
        // Bound to the main looper, so posted notifications run on the UI thread whichever thread
        // called in.
        mHandler = new Handler(context.getMainLooper());
        mListeners = new ArrayList<>();
    }

    @Override
    public void onMatchingMediasFound(final int nbMedias) {
        mHandler.post(() -> notifyMatchingMediasFound(nbMedias));
    }

    @Override
    public void onDownloadProgressed(final String mediaName, final int progress) {
        mHandler.post(() -> notifyDownloadProgressed(mediaName, progress));
    }

    @Override
    public void onDownloadComplete(final String mediaName) {
        mHandler.post(() -> notifyDownloadComplete(mediaName));
    }

    @Override
    public void onMediaListAcquired(final List<DroneMediaItemMeta> mediaList) {
        // The same list object is passed on and reaches listeners only after this method has
        // returned.
        mHandler.post(() -> notifyMediaListAcquired(mediaList));
    }

    @Override
    public void onMediaDeleted(String mediaName) {
        mHandler.post(() -> notifyMediaDeleted(mediaName));
    }

    private void notifyMediaDeleted(String mediaName) {
        List<Listener> listenersCpy = new ArrayList<>(mListeners);
        for (Listener listener : listenersCpy) {
            listener.onMediaDeleted(mediaName);
        }
    }

    private void notifyMediaListAcquired(List<DroneMediaItemMeta> mediaList) {
        List<Listener> listenersCpy = new ArrayList<>(mListeners);
        for (Listener listener : listenersCpy) {
            listener.onMediaListAcquired(mediaList);
        }
    }

    private void notifyDownloadComplete(String mediaName) {
        List<Listener> listenersCpy = new ArrayList<>(mListeners);
        for (Listener listener : listenersCpy) {
            listener.onDownloadComplete(mediaName);
        }
    }

    private void notifyDownloadProgressed(String mediaName, int progress) {
        List<Listener> listenersCpy = new ArrayList<>(mListeners);
        for (Listener listener : listenersCpy) {
            listener.onDownloadProgressed(mediaName, progress);
        }
    }

    private void notifyMatchingMediasFound(int nbMedias) {
        List<Listener> listenersCpy = new ArrayList<>(mListeners);
        for (Listener listener : listenersCpy) {
            listener.onMatchingMediasFound(nbMedias);
        }
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        // Removes one occurrence; because each snapshot is taken when a posted runnable runs,
        // notifications already posted but not yet run skip the removed listener.
        mListeners.remove(listener);
    }
}
