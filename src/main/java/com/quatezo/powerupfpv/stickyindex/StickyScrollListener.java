package com.quatezo.powerupfpv.stickyindex;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Keeps an index column and its list scrolled together (their rows have the same height) and
 * shows the initial of the top row in the header above the index. The header stands in for the
 * top row's initial and is pushed up by the next letter's first row as it arrives.
 */
public class StickyScrollListener<T extends Initial> extends RecyclerView.OnScrollListener {
    private RecyclerView index;
    private RecyclerView list;
    private TextView header;
    private int headerId;
    private boolean following;

    /**
     * @param headerId id of the initial's TextView in each index row
     */
    public StickyScrollListener(RecyclerView index, RecyclerView list, TextView header, int headerId) {
        this.index = index;
        this.list = list;
        this.header = header;
        this.headerId = headerId;
        // The host adds this listener to the index; it follows the list itself, so either one
        // drives the other.
        list.addOnScrollListener(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The follower's own scroll comes back here and must not be passed on again.
        if (!following) {
            following = true;
            (recyclerView == index ? list : index).scrollBy(0, dy);
            following = false;
        }
        updateHeader();
    }

    @SuppressWarnings("unchecked")
    private void updateHeader() {
        int first = ((LinearLayoutManager) index.getLayoutManager()).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) return;
        T[] initials = ((IndexAdapter<T, ?>) index.getAdapter()).getInitials();
        header.setText(initials[first].getText());
        header.setTranslationY(0);
        for (int i = 0; i < index.getChildCount(); i++) {
            View row = index.getChildAt(i);
            int position = index.getChildAdapterPosition(row);
            if (position == RecyclerView.NO_POSITION) continue;
            row.findViewById(headerId).setVisibility(position == first ? View.INVISIBLE : View.VISIBLE);
            if (position == first + 1 && initials[position].isFirst() && row.getTop() < header.getHeight()) {
                header.setTranslationY(row.getTop() - header.getHeight());
            }
        }
    }
}
