/*
 * Lists the Wi-Fi channels allowed on a country's continent, with the current channel checked, and
 * reports a tapped channel to the host activity. newInstance stores the channel and continent in
 * the arguments. onCreateView turns the continent's channel numbers into Channel items, checks the
 * one that matches and hands the array to the adapter. The adapter calls onDataSelect, which
 * forwards the channel to the activity captured in onAttach.
 */
package com.quatezo.powerupfpv.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.events.ShowToastEvent;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChannelSelectionFragment extends Fragment
    implements SimpleAdapter.Listener {

  private static final String TAG = "ChannelSelectionFragmen";
  public static final String UNKNOWN_COUNTRY_MSG = "Received unknown country from the drone";
  public static final String CONTINENT = "continent";
  @BindView(R.id.channel_list_recycler_view) RecyclerView recyclerView;
  public static final String CHANNEL = "Channel";
  private Channel[] availableChannels;
  private SimpleAdapter adapter;
  private ChangeChannelListener listener;

  public static ChannelSelectionFragment newInstance(String channel, Country country) {
    ChannelSelectionFragment fragment = new ChannelSelectionFragment();
    Bundle args = new Bundle();
    args.putString(CHANNEL, channel);
    // A null country makes getContinent throw. In that case the code falls back to the Europe
    // channels, posts a toast event and logs the exception to Crashlytics, rather than failing.
    try {
      args.putString(CONTINENT, country.getContinent());
    } catch (NullPointerException e) {
      args.putString(CONTINENT, Config.WiFi.EUROPE);
      EventBus.getDefault().post(new ShowToastEvent(UNKNOWN_COUNTRY_MSG));
      Crashlytics.logException(e);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.channel_selection_fragment_layout, container, false);
    ButterKnife.bind(this, view);
    String channel = getArguments().getString(CHANNEL);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Order matters here: the array must be built before setSelectedChannel marks it and before
    // the adapter receives it.
    setAvailableChannels(getArguments().getString(CONTINENT));
    setSelectedChannel(channel);
    adapter = new SimpleAdapter(availableChannels, this);
    recyclerView.setAdapter(adapter);
    return view;
  }

  private void setAvailableChannels(String continent) {
    List<Integer> wifiContinentChannels = Config.WiFi.getWifiContinentChannels(continent);
    // Creates one unchecked Channel per number. For example, the list [1, 6, 11] gives items named
    // "1", "6" and "11".
    availableChannels = new Channel[wifiContinentChannels.size()];
    for (int i = 0; i < wifiContinentChannels.size(); i++) {
      availableChannels[i] = new Channel(String.valueOf(wifiContinentChannels.get(i)), false);
    }
  }

  private void setSelectedChannel(String channelNum) {
    for (Channel channel : availableChannels) {
      // Compares each item's name with the stored channel string. A null or unknown channel leaves
      // every item unchecked, and duplicate names would all be checked.
      if (channel.getName()
          .equals(channelNum)) channel.setChecked(true);
      else channel.setChecked(false);
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host activity must implement ChangeChannelListener. Otherwise attaching fails with a
      // message that names the context.
      listener = (ChangeChannelListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ChangeChannelListener");
    }
  }

  @Override public void onDataSelect(String data) {
    // listener is set only in onAttach, so this call depends on the fragment being attached.
    listener.onChannelChanged(data);
  }

  public interface ChangeChannelListener {
    void onChannelChanged(String channel);
  }
}
