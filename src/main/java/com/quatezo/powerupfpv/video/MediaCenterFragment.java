/*
 * Shows the drone's media list and runs downloads and deletions through a presenter, acting as the
 * View side of MediaCenterContract. onViewCreated builds the list adapter and creates the
 * presenter with the drone controller. It then starts the presenter's media listener and either
 * requests item metadata or, when no SD card is reported, shows the no-media notice. Button
 * handlers forward user actions to the presenter, which calls back into the show and update
 * methods. The adapter's data set is shared: the presenter reads it through getDataSet, and the
 * progress methods change its items by position before refreshing rows.
 */
package com.quatezo.powerupfpv.video;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.drone.PUFDroneController;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.views.Prefs;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaCenterFragment extends Fragment implements MediaCenterContract.View {
    private static final String TAG = "MediaCenterFragment";
    /**
     * Counter text is the downloaded count followed by a slash, shown next to the separate total
     * in maxToDownload, so 2 of 5 reads "2/" beside "5".
     */
    private static final String DOWNLOADED_FORMAT = "%d/";
    private MediaListAdapter adapter;
    /**
     * Holds the presenter created in onViewCreated; every button handler forwards to it.
     */
    private MediaCenterContract.UserActionsListener presenter;

    @BindView(R.id.media_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.download_footer)
    View downloadFooter;

    @BindView(R.id.download_footer_gradient)
    View downloadFooterGradient;

    @BindView(R.id.downloading_footer)
    View downloadingFooter;

    @BindView(R.id.downloaded_media_counter)
    TextView downloadedCounter;

    @BindView(R.id.max_to_download_number)
    TextView maxToDownload;

    @BindView(R.id.download_progressbar)
    CircularProgressView downloadProgressbar;

    @BindView(R.id.delete_after_download_checkbox)
    CheckBox deleteAfterDownloadCheckBox;

    @BindView(R.id.no_media_notice)
    View noMediaNotice;

    @BindView(R.id.download_success_notice)
    View downloadSuccessNotice;

    @BindView(R.id.remove_media_check)
    View deleteMediaFilesNotice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_center_fragment, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The selection callback reads presenter only when a row is checked, so assigning
        // presenter on the following lines is early enough.
        adapter = new MediaListAdapter(new ArrayList<>(), isChecked -> presenter.onMediaSelected(isChecked));
        recyclerView.setAdapter(adapter);

        // The presenter's media listener is started before any metadata request; without an SD
        // card no request is made and the list is hidden behind the no-media notice.
        presenter = new MediaCenterPresenter(PUFDroneController.getInstance(getContext()), this);
        presenter.initMediaListener();

        if (Prefs.isSdCardInserted(getContext())) {
            presenter.acquireMediaItemsMeta();
        } else {
            showNoMediaNotice();
        }

        // Both overlays return true to consume every touch so taps do not reach the views beneath,
        // and they close only when the finger lifts.
        deleteMediaFilesNotice.setOnTouchListener((v, m) -> {
            if (m.getAction() == MotionEvent.ACTION_UP) {
                deleteMediaFilesNotice.setVisibility(View.GONE);
            }
            return true;
        });

        downloadSuccessNotice.setOnTouchListener((v, m) -> {
            if (m.getAction() == MotionEvent.ACTION_UP) {
                downloadSuccessNotice.setVisibility(View.GONE);
            }
            return true;
        });
    }

    @Override
    public void showNoMediaNotice() {
        noMediaNotice.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    @Override
    public void showMediaList(List<DroneMediaItemMeta> dataSet) {
        adapter.setDataSet(dataSet);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMediaItemProgress(int position, int progress) {
        // position indexes the adapter's current data set; the item's fields are updated first,
        // then the adapter redraws that row's progress.
        DroneMediaItemMeta item = adapter.getDataSet().get(position);
        item.setProgress(progress);
        item.setIsDownloadInProgress(true);
        adapter.setProgress(position);
    }

    @Override
    public void showMediaItemComplete(int position) {
        DroneMediaItemMeta item = adapter.getDataSet().get(position);
        item.setIsDownloadCompleted(true);
        item.setIsDownloadInProgress(false);
        // Completion clears both the in-progress and cancelled flags, so the row shows only the
        // finished state.
        item.setCancelled(false);
        adapter.progressFinished(position);

        // The counter reads "n/", so the trailing slash is dropped before parsing
        CharSequence counter = downloadedCounter.getText();
        // For example, a counter of "3/" parses to 3, becomes 4 and is written back as "4/". The
        // total passed to the presenter is the number in maxToDownload, set in
        // showDownloadingFooter.
        int numDownloaded = Utils.getNumberFromString(counter.subSequence(0, counter.length() - 1)) + 1;
        downloadedCounter.setText(getDownloadedCounterText(numDownloaded));
        presenter.setNumDownloaded(numDownloaded, Utils.getNumberFromString(maxToDownload.getText()));
        // The progress bar's maximum is the item count, so its progress counts finished items
        // rather than a percentage.
        downloadProgressbar.setProgress(numDownloaded);
    }

    @Override
    public void showDownloadFooter(boolean show) {
        // When shown, the footer fades in over 500 ms on an accelerating curve; when hidden, it
        // fades out on a decelerating curve. The animation starts before the visibility change.
        AlphaAnimation animation = show ?
                presenter.getAlphaAnimation(0f, 1f, new AccelerateInterpolator(1), 500) :
                presenter.getAlphaAnimation(1f, 0f, new DecelerateInterpolator(1), 500);
        downloadFooter.startAnimation(animation);
        downloadFooter.setVisibility(show ? View.VISIBLE : View.GONE);
        downloadFooterGradient.setVisibility(show ? View.VISIBLE : View.GONE);
        // Every show or hide resets the delete-after-download box, so each download starts without
        // deletion unless it is chosen again.
        deleteAfterDownloadCheckBox.setChecked(false);
    }

    @Override
    public void showDownloadingFooter(int size, boolean show) {
        downloadingFooter.setVisibility(show ? View.VISIBLE : View.GONE);
        // Showing the downloading footer hides the download footer and resets the counter, total
        // and progress bar to 0 of size. Hiding it takes the adapter out of download mode and
        // redraws every row.
        if (show) {
            downloadFooter.setVisibility(View.GONE);
            downloadedCounter.setText(getDownloadedCounterText(0));
            maxToDownload.setText(String.valueOf(size));
            downloadProgressbar.setMaxProgress(size);
            downloadProgressbar.setProgress(0);
        } else {
            adapter.setDownloading(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<DroneMediaItemMeta> getDataSet() {
        return adapter.getDataSet();
    }

    @Override
    public void updateThumbnail(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void updateDataSet() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeMediaItemFromList(int position) {
        // Only notifies the adapter; RecyclerView expects the caller to have already removed the
        // item from the data set at this position.
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void showDownloadFinishedNotice(boolean show) {
        downloadSuccessNotice.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private String getDownloadedCounterText(int numDownloaded) {
        return String.format(Locale.getDefault(), DOWNLOADED_FORMAT, numDownloaded);
    }

    @OnClick(R.id.download_button)
    public void downloadMedia() {
        // The checkbox state is read at click time; the adapter enters download mode only after
        // the presenter has been handed the data set.
        presenter.downloadMedia(adapter.getDataSet(), deleteAfterDownloadCheckBox.isChecked());
        adapter.setDownloading(true);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.delete_media_button)
    public void deleteMedia() {
        // This only shows the confirmation overlay; the presenter is asked to delete in
        // onDeleteFilesConfirmed.
        deleteMediaFilesNotice.setVisibility(View.VISIBLE);
    }

    @OnCheckedChanged(R.id.check_all)
    public void onCheckAll(boolean isChecked) {
        // The presenter receives the whole data set along with the new check state.
        presenter.selectAllMedia(adapter.getDataSet(), isChecked);
    }

    @OnClick(R.id.cancel_download_button)
    public void onDownloadCancelledClicked() {
        // The presenter is told first, then the adapter leaves download mode and all rows are
        // redrawn.
        presenter.onDownloadCancel();
        adapter.setDownloading(false);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.success_back_button)
    public void onSuccessBackPressed() {
        showDownloadFinishedNotice(false);
    }

    @OnClick(R.id.delete_files_confirm_button)
    public void onDeleteFilesConfirmed() {
        // The whole data set is passed, leaving the presenter to decide which items to delete; the
        // confirmation overlay then closes.
        presenter.deleteMedia(adapter.getDataSet());
        deleteMediaFilesNotice.setVisibility(View.GONE);
    }
}
