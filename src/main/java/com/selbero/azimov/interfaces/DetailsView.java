package com.selbero.azimov.interfaces;

import android.os.IBinder;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

/**
 * The detail screen a section is shown in.
 */
public interface DetailsView {

    WeakReference<Fragment> getFragment();

    IBinder getWindowToken();

    BottomBarView getBottomBar();

    void showBottomBar();
}
