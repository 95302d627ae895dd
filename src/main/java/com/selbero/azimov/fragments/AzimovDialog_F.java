package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * A screen that shows either in a pane of DualPanelActivity or as a dialog (Nav popup).
 */
public class AzimovDialog_F extends DialogFragment implements AzimovFragment {

    /** Between onPause and onResume. */
    protected boolean mIsFragmentPaused;

    @Override
    public Nav getNav() {
        return NavUtil.getNavFromBundle(getArguments());
    }

    /** The Nav the screen was opened with, from its arguments. */
    protected Nav getNavFromArgs() {
        return NavUtil.getNavFromBundle(getArguments());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initDataset(savedInstanceState);
    }

    /**
     * Fills the screen once its view is made (and its saved state restored).
     */
    protected void initDataset(Bundle savedInstanceState) {
    }

    /**
     * Whether the screen is registered with the app's event bus while it is resumed.
     */
    public boolean registerBusProviderOnResumeOnPause() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsFragmentPaused = false;
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onPause() {
        mIsFragmentPaused = true;
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.unregister(this);
        }
        super.onPause();
    }

    public Context getApplicationContext() {
        return Controller.getContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.SLAVE;
    }

    @Override
    public CharSequence getTitle() {
        final Nav nav = getNav();
        return nav != null ? nav.getTitle() : null;
    }

    /**
     * Whether this fragment is shown as a dialog rather than inside a pane.
     */
    public boolean isDialog() {
        return getShowsDialog() && getDialog() != null;
    }

    protected void trackScreenView() {
    }
}
