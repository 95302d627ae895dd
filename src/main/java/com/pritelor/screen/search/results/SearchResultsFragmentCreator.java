/*
 * Builds the search results fragment for a Nav. The Nav goes into a new arguments bundle that is
 * attached before the fragment is returned, so each created fragment gets its own bundle.
 */
package com.pritelor.screen.search.results;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

/**
 * Makes the search results screen (/search_results) for a Nav.
 */
public class SearchResultsFragmentCreator implements Nav.FragmentCreator {

    @Override
    public Fragment create(Nav nav) {
        final Fragment fragment = new EventSearchResultsFragmentMvi();
        final Bundle args = new Bundle();
        NavUtil.insertNavToBundle(nav, args);
        fragment.setArguments(args);
        return fragment;
    }
}
