package com.quatezo.powerupfpv.video;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.utils.Utils;
import com.quatezo.powerupfpv.views.ProgressCheckbox;

import java.util.List;

/**
 * Shows the media list with a progress checkbox per row and keeps a position-to-holder map so
 * progress can be pushed to visible rows without a full rebind.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ViewHolder> {

    private List<DroneMediaItemMeta> dataSet;
    private MediaCheckedListener mediaCheckedListener;
    /**
     * Holds only rows currently bound; recycled holders are removed so stale rows get no progress
     * updates.
     */
    private SparseArray<ViewHolder> positionViewMap;
    private boolean isDownloading = false;//locks the list selection

    public List<DroneMediaItemMeta> getDataSet() {
        return dataSet;
    }

    /**
     * Adapter for the RecyclerView item list.
     *
     * @param dataSet              the data for the adapter to show
     * @param mediaCheckedListener the listener place for the selection by checkbox event,.
     */
    public MediaListAdapter(List<DroneMediaItemMeta> dataSet, MediaCheckedListener mediaCheckedListener) {
        this.dataSet = dataSet;
        this.mediaCheckedListener = mediaCheckedListener;
        this.positionViewMap = new SparseArray<>();
    }

    public void setDataSet(List<DroneMediaItemMeta> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public MediaListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_center_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onViewRecycled(MediaListAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The position is read before the holder is reset; a holder whose position is already
        // unknown gives -1, leaving its old key in the map.
        positionViewMap.delete(holder.getAdapterPosition());
        // this is needed as the onCheckedChangeListener is triggered when resetting the checkbox to not checked.
        holder.progressCheckbox.setOnCheckedChangeListener(null);
    }

    @Override
    public void onBindViewHolder(MediaListAdapter.ViewHolder holder, int position) {
        final DroneMediaItemMeta item = dataSet.get(position);
        // A newer bind for the same position replaces the old holder in the map.
        positionViewMap.put(position, holder);
        holder.mediaThumbnail.setImageBitmap(item.getThumbnail());
        holder.title.setText(item.getPresentedName());
        holder.date.setText(item.getDate());
        holder.size.setText(item.getSize());

        // The checked state is set while the previous row's listener may still be attached, which
        // onViewRecycled guards against by clearing it.
        holder.progressCheckbox.setChecked(item.isForDownload());
        holder.progressCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setIsForDownload(isChecked);
            item.setCancelled(false);
            item.setDownloadCompleted(false);
            mediaCheckedListener.onCheckedChanged(isChecked);
        });

        // reset the progress (maybe it was canceled before, so none of the callbacks were called and the progress reset was not fired)
        if (!item.isDownloadInProgress()) {
            // Rows without an active download are reset first, so the completed and cancelled
            // states below are drawn on a clean checkbox.
            holder.progressCheckbox.cancelProgress();
        }

        holder.progressCheckbox.setProgressCompleted(item.isDownloadCompleted());

        if (item.isCancelled()) {
            holder.progressCheckbox.onProgressCanceled();
        }

        Utils.setViewVisibility(holder.playIcon, item.isVideoFile());
        // While downloading every rebound row is disabled, so the selection cannot change
        // mid-transfer.
        holder.progressCheckbox.setEnabled(!isDownloading);//locks the checkbox selection
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Sets the progress for the progress view in the given index. Should be only in the download operation.
     *
     * @param position the item position in the data set and view
     */
    public void setProgress(int position) {
        ViewHolder viewHolder = positionViewMap.get(position);
        // The holder's position is checked again because a holder in the map may since have been
        // bound to another row.
        if(viewHolder != null && viewHolder.getAdapterPosition() == position) {
            // The progress value is read from the data set item, so it must be stored there before
            // this is called.
            viewHolder.progressCheckbox.updateProgress(dataSet.get(position).getProgress());
        }
    }

    /**
     * Sets the progress for the progress view as completed in the given index. Only in the download operation.
     *
     * @param position the item position in the data set and view
     */
    public void progressFinished(int position) {
        ViewHolder viewHolder = positionViewMap.get(position);
        // As in setProgress, a holder since bound to another row is left alone.
        if(viewHolder != null && viewHolder.getAdapterPosition() == position) {
            viewHolder.progressCheckbox.onProgressFinished();
        }
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mediaThumbnail;
        ImageView playIcon;
        TextView title;
        TextView date;
        TextView size;
        ProgressCheckbox progressCheckbox;


        public ViewHolder(View itemView) {
            super(itemView);
            mediaThumbnail = itemView.findViewById(R.id.thumbnail);
            playIcon = itemView.findViewById(R.id.play_icon);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            size = itemView.findViewById(R.id.size);
            progressCheckbox = itemView.findViewById(R.id.progress_checkbox);
        }
    }
}
