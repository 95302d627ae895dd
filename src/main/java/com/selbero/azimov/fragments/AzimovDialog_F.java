package com.selbero.azimov.fragments;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * A screen that shows either in a pane of DualPanelActivity or as a dialog (Nav popup).
 */
public class AzimovDialog_F extends DialogFragment implements AzimovFragment {

    @Override
    public Nav getNav() {
        return NavUtil.getNavFromBundle(getArguments());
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
