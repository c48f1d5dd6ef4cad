/*
 * Drives the media-center screen: it asks the drone controller for media metadata, starts
 * downloads and deletions of the items flagged for download, and turns the controller's callbacks
 * into view updates. initMediaListener registers one callback object with the controller and
 * onDestroy removes that same object, so the former has to run first. Callbacks find their item by
 * name in the view's data set, and that list's positions are the indexes used for progress,
 * completion and removal. The flags isDownloadPending and deleteAfterDownload carry state from
 * downloadMedia to later callbacks and to setNumDownloaded.
 */
package com.quatezo.powerupfpv.video;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.views.ProgressCheckbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MediaCenterPresenter implements MediaCenterContract.UserActionsListener {

    private static final String TAG = "MediaCenterPresenter";

    private PUFDroneController controller;
    private MediaCenterContract.View view;
    private MediaDownloadListener.Listener mediaListener;

    //data
    private int currentMediaIndex = -1;
    /**
     * Index and percentage last sent to the view; because the index starts at -1, the first
     * progress report for any item is always shown.
     */
    private int currentProgress;
    /**
     * Kept from downloadMedia so that setNumDownloaded can delete the selected items once all of
     * them have arrived.
     */
    private boolean deleteAfterDownload;
    /**
     * Set when a download is requested and cleared by the first progress callback; while it is
     * set, onDownloadCancel does nothing.
     */
    private boolean isDownloadPending;

    public MediaCenterPresenter(PUFDroneController controller, MediaCenterContract.View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void initMediaListener() {
        mediaListener = new MediaDownloadListener.Listener() {
            @Override
            public void onMatchingMediasFound(int nbMedias) {
            }

            @Override
            public void onDownloadProgressed(String mediaName, int progress) {
                // The first progress report ends the preparation phase, so cancellation is
                // accepted from here on.
                isDownloadPending=false;
                int mediaIndex = getMediaIndex(mediaName);
                // A report reaches the view only for a known item, and only when it is a different
                // item from the last one shown or has moved at least PROGRESS_STEP from the last
                // shown value; smaller changes for the same item are dropped.
                if (mediaIndex != -1
                        && ((currentMediaIndex != mediaIndex)
                        || Math.abs(progress - currentProgress) >= ProgressCheckbox.PROGRESS_STEP)) {
                    currentMediaIndex = mediaIndex;
                    currentProgress = progress;
                    view.showMediaItemProgress(mediaIndex, progress);
                }
            }

            @Override
            public void onDownloadComplete(String mediaName) {
                int mediaIndex = getMediaIndex(mediaName);
                if (mediaIndex != -1) {
                    view.showMediaItemComplete(mediaIndex);
                }
            }

            @Override
            public void onMediaListAcquired(List<DroneMediaItemMeta> mediaList) {
                if (mediaList != null && mediaList.size() > 0) {
                    // Only the first item's thumbnail decides the branch: a list with thumbnails
                    // is merged into the rows already shown, which keep their selection and
                    // download flags, while a list without thumbnails replaces the shown list
                    // outright.
                    boolean hasThumbnail = mediaList.get(0).getThumbnail() != null;
                    if (hasThumbnail) {
                        overlayVideoThumbnails(mediaList);
                        List<DroneMediaItemMeta> dataSet = view.getDataSet();
                        for (DroneMediaItemMeta droneMediaItemMeta : dataSet) {
                            // copy the thumbnails and video flags of the new items onto the items already shown by the view
                            for (DroneMediaItemMeta newDroneMediaItemMeta : mediaList) {
                                // Matching is by name and every match is copied, so duplicates
                                // each take the values; new items with no shown counterpart are
                                // ignored.
                                if (Objects.equals(newDroneMediaItemMeta.getName(), droneMediaItemMeta.getName())) {
                                    droneMediaItemMeta.setThumbnail(newDroneMediaItemMeta.getThumbnail());
                                    droneMediaItemMeta.setVideoFile(newDroneMediaItemMeta.isVideoFile());
                                }
                            }
                        }
                        // Called once after all copies, so the view rebinds a single time.
                        view.updateDataSet();
                    } else {
                        view.showMediaList(mediaList);
                    }
                } else {
                    view.showNoMediaNotice();
                }
            }

            @Override
            public void onMediaDeleted(String mediaName) {
                int index = getMediaIndex(mediaName);
                if (index >= 0) {
                    // The data set and the view's list are trimmed at the same index to keep them
                    // aligned; onMediaSelected(false) then hides the footer if no selected item
                    // remains.
                    view.getDataSet().remove(index);
                    view.removeMediaItemFromList(index);
                    onMediaSelected(false);
                }

                // Checked even when the name was not found, so an already empty list still gets
                // the notice.
                if (view.getDataSet().size() == 0) {
                    view.showNoMediaNotice();
                }
            }
        };
        controller.addMediaDownloadListener(mediaListener);
    }

    /**
     * Linear search that returns the first position whose name equals mediaName, or -1 when none
     * does; Objects.equals lets null names be compared without throwing.
     */
    private int getMediaIndex(String mediaName) {
        int index = -1;
        for (int i = 0; i < view.getDataSet().size(); i++) {
            if (Objects.equals(view.getDataSet().get(i).getName(), mediaName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Marks each item of the given list as video or not, so that a play icon can be shown on its thumbnail.
     */
    private void overlayVideoThumbnails(List<DroneMediaItemMeta> mediaList) {
        // check if it is a video - to place a play icon on top
        for (DroneMediaItemMeta droneMediaItemMeta : mediaList) {
            droneMediaItemMeta.setVideoFile(isItemVideoItem(droneMediaItemMeta));
        }
    }

    /**
     * Takes the text after the last dot, and a name without a dot is compared whole; the test is
     * case-sensitive, so "clip.mov" counts as video and "clip.MOV" does not.
     */
    private boolean isItemVideoItem(DroneMediaItemMeta droneMediaItemMeta) {
        String[] split = droneMediaItemMeta.getName().split("\\.");
        return split[split.length - 1].equals("mov");
    }

    private int getDataSetSelectedAmount() {
        int counter = 0;
        for (DroneMediaItemMeta droneMediaItemMeta : view.getDataSet()) {
            if (droneMediaItemMeta.isForDownload()) {
                counter++;
            }
        }
        return counter;
    }

    @Override
    public void acquireMediaItemsMeta() {
        // The second request starts only from the first request's completion callback, so the two
        // run in order; both lists come back through onMediaListAcquired.
        controller.getFlightMediasMeta(false, () -> {
            controller.getFlightMediasMeta(true, null);
        });
    }

    @Override
    public void downloadMedia(List<DroneMediaItemMeta> dataSet, boolean deleteAfterDownload) {
        // Set before anything else so that a cancel arriving before the first progress report is
        // ignored.
        isDownloadPending = true;
        this.deleteAfterDownload = deleteAfterDownload;

        List<DroneMediaItemMeta> mediaToDownload = new ArrayList<>();
        for (DroneMediaItemMeta droneMediaItemMeta : dataSet) {
            if (droneMediaItemMeta.isForDownload()) {
                mediaToDownload.add(droneMediaItemMeta);
            }
        }
        // With nothing selected, no request is sent and the footer is left as it is.
        if (mediaToDownload.size() > 0) {
            controller.downloadMedias(mediaToDownload, false);
            view.showDownloadingFooter(mediaToDownload.size(), true);
        }
    }

    @Override
    public void onDestroy() {
        // Must receive the same object that initMediaListener registered.
        controller.removeMediaDownloadListener(mediaListener);
    }

    @Override
    public void selectAllMedia(List<DroneMediaItemMeta> dataSet, boolean isCheck) {
        for (DroneMediaItemMeta droneMediaItemMeta : dataSet) {
            // The cancelled and completed states are cleared along with the flag, as a checkbox
            // toggle in the adapter also does.
            droneMediaItemMeta.setIsForDownload(isCheck);
            droneMediaItemMeta.setCancelled(false);
            droneMediaItemMeta.setDownloadCompleted(false);
            view.showMediaList(dataSet);
            onMediaSelected(isCheck);
        }
    }

    @Override
    public void onMediaSelected(boolean isChecked) {
        // if no item was selected, we are going to hide the bottom bar.
        int counter = getDataSetSelectedAmount();
        // The footer appears when the first item is checked and disappears when the last one is
        // unchecked; e.g. checking A (count 1) shows it, checking B (count 2) changes nothing, and
        // unchecking both (count 0) hides it.
        if (isChecked && counter == 1) {
            view.showDownloadFooter(true);
        }
        if (!isChecked && counter == 0) {
            view.showDownloadFooter(false);
        }

    }

    @Override
    public void onDownloadCancel() {
        //we can not cancel during preparation.
        if(!isDownloadPending) {
            // Items still in progress are marked cancelled so that the rebind after updateDataSet
            // draws them as cancelled; the footer then switches from downloading back to download
            // mode.
            controller.cancelGetLastFlightMedias();

            List<DroneMediaItemMeta> dataSet = view.getDataSet();
            for (int i = 0; i < dataSet.size(); i++) {
                DroneMediaItemMeta droneMediaItemMeta = dataSet.get(i);
                if (droneMediaItemMeta.isDownloadInProgress()) {
                    droneMediaItemMeta.setIsDownloadInProgress(false);
                    droneMediaItemMeta.setCancelled(true);
                }
            }

            view.updateDataSet();
            view.showDownloadingFooter(0, false);
            view.showDownloadFooter(true);
        }
    }

    @NonNull
    @Override
    public AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, Interpolator interpolator,
                                            int duration) {
        Log.d(TAG, "getAlphaAnimation: got the animation");
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setInterpolator(interpolator);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    @Override
    public void setNumDownloaded(int numDownloaded, int maxItemsToDownload) {
        // Acts only once the count reaches the total, e.g. at 3 of 3 but not at 2 of 3.
        if (numDownloaded == maxItemsToDownload) {
            if (deleteAfterDownload) {
                // Deletes the items still flagged for download in the view's data set.
                deleteMedia(view.getDataSet());
                // Cleared so that a later finished batch deletes nothing unless deletion is
                // requested again.
                deleteAfterDownload = false;
            }
            view.showDownloadingFooter(numDownloaded, false);
            view.showDownloadFinishedNotice(true);
        }
    }

    @Override
    public void deleteMedia(List<DroneMediaItemMeta> dataSet) {
        // create a list of selected items for deletion
        List<DroneMediaItemMeta> itemsToDelete = new ArrayList<>();
        for (DroneMediaItemMeta droneMediaItemMeta : dataSet) {
            if (droneMediaItemMeta.isForDownload()) {
                itemsToDelete.add(droneMediaItemMeta);
            }
        }

        // Each item leaves the list later, in the onMediaDeleted callback.
        controller.deleteMedia(itemsToDelete);
    }

}
