package com.selbero.azimov.fragments;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Base of the app's screens. The Nav the screen was opened with travels in its arguments
 * (Nav.fragment() puts it there with NavUtil.insertNavToBundle).
 */
public class AzimovFragmentImpl extends Fragment implements AzimovFragment {

    private boolean mRegisteredForBus;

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

    public boolean isSlave() {
        return getFragmentPlacement() == FragmentPlacement.SLAVE;
    }

    @Override
    public CharSequence getTitle() {
        final Nav nav = getNav();
        return nav != null ? nav.getTitle() : null;
    }

    /**
     * Whether the screen takes the event's theme (screens that style themselves say no).
     */
    protected boolean hasTheme() {
        return true;
    }

    @Nullable
    public ActionBar getActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    /**
     * Registers this screen with the app's event bus until its view goes away.
     */
    protected void registerForBus() {
        if (!mRegisteredForBus) {
            BusProvider.register(this);
            mRegisteredForBus = true;
        }
    }

    @Override
    public void onDestroyView() {
        if (mRegisteredForBus) {
            BusProvider.unregister(this);
            mRegisteredForBus = false;
        }
        super.onDestroyView();
    }

    /**
     * Screens that report their views override this.
     */
    protected void trackScreenView() {
    }
}
