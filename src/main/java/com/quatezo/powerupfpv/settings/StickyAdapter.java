package com.quatezo.powerupfpv.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.stickyindex.IndexAdapter;

/**
 * The index column beside the country list: one row per country, of the same height as the list
 * rows, showing the initial only on the first row of each letter.
 */
public class StickyAdapter extends RecyclerView.Adapter<StickyAdapter.ViewHolder>
    implements IndexAdapter<Country, StickyAdapter.ViewHolder> {

  private Country[] countries;

  public StickyAdapter(Country[] countries) {
    this.countries = countries;
  }

  @Override
  public Country[] getInitials() {
    return countries;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.sticky_index_item_layout, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Country country = countries[position];
    holder.initial.setText(country.isFirst() ? country.getText() : "");
  }

  @Override
  public int getItemCount() {
    return countries.length;
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    TextView initial;

    ViewHolder(View itemView) {
      super(itemView);
      initial = itemView.findViewById(R.id.initial_letter);
    }
  }
}
