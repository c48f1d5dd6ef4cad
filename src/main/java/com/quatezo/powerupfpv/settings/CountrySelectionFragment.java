/*
 * Shows the countries in the shared Config.Countries.countries list, with a sticky letter index
 * beside it, marks the country passed in as checked, and reports a picked country to the hosting
 * activity. A host builds it with newInstance so the name is in the arguments. onAttach then
 * requires the context to implement ChangeCountryListener, and onCreateView marks the checked
 * country before both adapters are built over the same list. Selections arrive from SimpleAdapter
 * through onDataSelect and go straight to the listener.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatezo.powerupfpv.Config;
import com.quatezo.powerupfpv.R;
import com.quatezo.powerupfpv.stickyindex.StickyScrollListener;

public class CountrySelectionFragment extends Fragment implements SimpleAdapter.Listener {
    @BindView(R.id.country_list_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.country_list_sticky_index) RecyclerView stickyIndex;
    @BindView(R.id.initial_letter) TextView textView;

    /**
     * Argument key under which newInstance stores the country name that onCreateView reads back.
     */
    public static final String COUNTRY_NAME = "country name";

    private ChangeCountryListener listener;

    interface ChangeCountryListener {
        void onCountryChanged(String country);
    }

    public static CountrySelectionFragment newInstance(String countryName) {
        CountrySelectionFragment fragment = new CountrySelectionFragment();
        Bundle args = new Bundle();
        args.putString(COUNTRY_NAME, countryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.country_selection_fragment_layout, container, false);
        ButterKnife.bind(this, v);
        // getArguments() is null unless arguments were set, so a fragment built with the bare
        // constructor instead of newInstance fails here.
        String countryName = getArguments().getString(COUNTRY_NAME);
        setSelectedCountry(countryName);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new SimpleAdapter(Config.Countries.countries, this));

        stickyIndex.setHasFixedSize(true);
        stickyIndex.setLayoutManager(new LinearLayoutManager(getContext()));
        stickyIndex.setAdapter(new StickyAdapter(Config.Countries.countries));

        // The listener goes on stickyIndex, not on the country list; it is given both lists, the
        // letter TextView and that view's id.
        StickyScrollListener scrollListener = new StickyScrollListener<SimpleDatasetType>(stickyIndex, recyclerView, textView, R.id.initial_letter);

        stickyIndex.addOnScrollListener(scrollListener);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails at attach time, before any selection could reach a listener of the
            // wrong type.
            listener = (ChangeCountryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    +" must implement ChangeCountryListener");
        }
    }

    /**
     * The flags live on the shared static list, not on this fragment, so they stay after it goes.
     * Each pass also clears every other country, leaving only case-insensitive matches checked,
     * e.g. "france" checks "France". countryName must be non-null.
     */
    private void setSelectedCountry(String countryName) {
        for(Country country : Config.Countries.countries){
            if(country.getName().toLowerCase().equals(countryName.toLowerCase()))
                country.setChecked(true);
            else
                country.setChecked(false);
        }
    }

    @Override
    public void onDataSelect(String data) {
        listener.onCountryChanged(data);
    }
}
