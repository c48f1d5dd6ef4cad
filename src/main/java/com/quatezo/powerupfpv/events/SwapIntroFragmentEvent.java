/*
 * Asks IntroActivity to show the carried fragment in its container, adding the swap to the back
 * stack when the flag is true; only the fragment can change after construction.
 */
package com.quatezo.powerupfpv.events;

import android.support.v4.app.Fragment;

public class SwapIntroFragmentEvent {

    private Fragment fragment;
    private boolean isPushToBackStack;

    public SwapIntroFragmentEvent(Fragment fragment, boolean isPushToBackStack){
        this.fragment = fragment;
        this.isPushToBackStack = isPushToBackStack;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isPushToBackStack() {
        return isPushToBackStack;
    }

}
