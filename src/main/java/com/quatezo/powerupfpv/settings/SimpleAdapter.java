/*
 * Shows a fixed array of SimpleDatasetType items in a RecyclerView; each bind reads the item's
 * name and checked flag, and a tap hands back the name rather than the position. The adapter never
 * calls setChecked, so the caller changes the flags and rebinds.
 */
package com.quatezo.powerupfpv.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;

/**
 * Rows of names with a check mark on the checked ones. A tap reports the row's name to the
 * listener.
 */
public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.ViewHolder> {

  /**
   * Kept by reference, so a flag changed by the caller shows only after the rows are bound again.
   */
  private SimpleDatasetType[] dataSet;
  private Listener listener;

  public interface Listener {
    void onDataSelect(String name);
  }

  public SimpleAdapter(SimpleDatasetType[] dataSet, Listener listener) {
    this.dataSet = dataSet;
    this.listener = listener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.simple_list_item_layout, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Captured as final so the click lambda reports the item bound now; a recycled holder gets a
    // new click listener on its next bind.
    final SimpleDatasetType item = dataSet[position];
    holder.name.setText(item.getName());
    // INVISIBLE rather than GONE keeps the mark's space, so a row does not reflow when its flag
    // changes.
    holder.checkMark.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
    holder.itemView.setOnClickListener(v -> listener.onDataSelect(item.getName()));
  }

  @Override
  public int getItemCount() {
    return dataSet.length;
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    View checkMark;

    ViewHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.item_name);
      checkMark = itemView.findViewById(R.id.item_check_mark);
    }
  }
}
