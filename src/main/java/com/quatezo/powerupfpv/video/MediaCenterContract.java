/*
 * Defines the two sides of the media center screen. View is implemented by the fragment to show
 * the media list, per-item download progress, footers and notices. UserActionsListener is
 * implemented by the presenter to receive the user's actions. The presenter reads the list back
 * through getDataSet and calls the View's display methods as downloads progress.
 */
package com.quatezo.powerupfpv.video;

import android.support.annotation.NonNull;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;

import java.util.List;

public interface MediaCenterContract {
    interface View {

        void showNoMediaNotice();

        void showMediaList(List<DroneMediaItemMeta> dataSet);

        void showMediaItemProgress(int position, int progress);

        void showMediaItemComplete(int position);

        void showDownloadFooter(boolean show);

        /**
         * size is the number of items being downloaded and becomes the total shown in the
         * downloading footer.
         */
        void showDownloadingFooter(int size, boolean show);

        List<DroneMediaItemMeta> getDataSet();

        void updateThumbnail(int index);

        void updateDataSet();

        void removeMediaItemFromList(int position);

        void showDownloadFinishedNotice(boolean show);
    }

    interface UserActionsListener {

        void initMediaListener();

        void onDestroy();

        void acquireMediaItemsMeta();

        void onMediaSelected(boolean mediaSelected);

        void downloadMedia(List<DroneMediaItemMeta> dataSet, boolean deleteMediaAfterDownload);

        @NonNull
        AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, Interpolator interpolator, int duration);

        void selectAllMedia(List<DroneMediaItemMeta> dataSet, boolean check);

        void deleteMedia(List<DroneMediaItemMeta> dataSet);

        void onDownloadCancel();

        void setNumDownloaded(int numDownloaded, int maxItemsToDownload);
    }
}
