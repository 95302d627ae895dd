package com.selbero.azimov.interfaces;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.pojo.Nav;

/**
 * A screen of the app: it is opened from a {@link Nav} and knows the pane it belongs in.
 */
public interface AzimovFragment {

    FragmentActivity getActivity();

    Nav getNav();

    FragmentPlacement getFragmentPlacement();

    CharSequence getTitle();
}
