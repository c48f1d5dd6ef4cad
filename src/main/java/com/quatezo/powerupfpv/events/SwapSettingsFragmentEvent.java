/*
 * Immutable fragment-swap request: the fragment, whether to push onto the back stack, and a
 * back-stack tag, all final and set once.
 */
package com.quatezo.powerupfpv.events;

import android.support.v4.app.Fragment;

/**
 * Router event for swapping fragments
 */

public class SwapSettingsFragmentEvent {

    public final Fragment fragment;
    public final boolean pushToBackStack;
    public final String backStackTag;

    public SwapSettingsFragmentEvent(final Fragment frag, final boolean push, final String tag) {
        fragment = frag;
        pushToBackStack = push;
        backStackTag = tag;
    }
}
