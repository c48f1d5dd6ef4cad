/*
 * Main-menu fragment whose two buttons either open the must-do checklist dialog in the child
 * fragment manager or start PUFMainActivity; views are bound with ButterKnife in onCreateView.
 */
package com.quatezo.powerupfpv.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatezo.powerupfpv.PUFMainActivity;
import com.quatezo.powerupfpv.R;

/**
 * Main menu fragment, opens the must do checklist dialog or the joypad mode.
 *
 */

public class MainMenuFragment extends Fragment {

    public static final String MUST_DO_DIALOG = "must do dialog";

    private static final String MUST_DO_URL = "https://support.example/hc/en-us/sections/203242406-MUST-DO-BEFORE-EVERY-FLIGHT";

    @OnClick(R.id.nav_must_do_checklist)
    public void onNavToMustDoChecklist(){
        // The tag lookup keeps a second tap from stacking another checklist dialog; a new one is
        // shown only when none exists or the existing one is not showing.
        MustDoCheckListDialog dialog = (MustDoCheckListDialog) getChildFragmentManager().
                findFragmentByTag(MUST_DO_DIALOG);
        if (dialog != null && dialog.getDialog().isShowing()) {
            return; // return if dialog is showing
        }
        dialog = MustDoCheckListDialog.newInstance();
        dialog.show(getChildFragmentManager(), MUST_DO_DIALOG);
    }

    @OnClick(R.id.nav_joypad_button_bot)
    public void onNavToJoyPadMode(){
        Intent mainActivity = new Intent(getActivity(), PUFMainActivity.class);
        startActivity(mainActivity);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu_fragment_layout, container, false);
        // The click handlers are attached by this bind, so no button responds until the view has
        // been inflated and bound here.
        ButterKnife.bind(this, view);
        return view;
    }
}
