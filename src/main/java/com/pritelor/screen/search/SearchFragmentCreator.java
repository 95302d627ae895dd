/*
 * Builds the search screen's fragment for a Nav by putting the Nav into a new arguments bundle and
 * attaching that bundle before returning the fragment, so the fragment can read it back later.
 */
package com.pritelor.screen.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Makes the search screen (/search) for a Nav.
 */
public class SearchFragmentCreator implements Nav.FragmentCreator {

    @Override
    public Fragment create(Nav nav) {
        final Fragment fragment = new Search_Activity_Fragment();
        final Bundle args = new Bundle();
        NavUtil.insertNavToBundle(nav, args);
        fragment.setArguments(args);
        return fragment;
    }
}
