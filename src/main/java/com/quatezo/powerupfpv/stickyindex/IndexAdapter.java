/*
 * Lets a RecyclerView adapter supply the array of initials that index its items.
 */
package com.quatezo.powerupfpv.stickyindex;

import android.support.v7.widget.RecyclerView;

public interface IndexAdapter<INIT extends Initial, HOLDER extends RecyclerView.ViewHolder> {

    INIT[] getInitials();
}
