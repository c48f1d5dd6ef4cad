/*
 * Row data for the country lists: a name, an Initial for the index, and a checked flag that can be
 * set.
 */
package com.quatezo.powerupfpv.settings;

import com.quatezo.powerupfpv.stickyindex.Initial;

public interface SimpleDatasetType extends Initial {
    String getName();
    boolean isChecked();
    void setChecked(boolean checked);
}
