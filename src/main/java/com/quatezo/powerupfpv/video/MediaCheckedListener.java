package com.quatezo.powerupfpv.video;

/**
 * Lets the list adapter report checkbox changes without knowing the presenter.
 */
public interface MediaCheckedListener {
    /**
     * Listens to when a media list item is selected via the checkbox.
     * @param isChecked is the checkbox marked or not
     */
    void onCheckedChanged(boolean isChecked);
}
