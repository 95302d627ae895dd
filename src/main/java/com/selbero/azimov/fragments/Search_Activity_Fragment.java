/*
 * Builds a search screen in code: a single-line field above a frame that takes the rest of the
 * height and holds a child results fragment. When the user submits the field with the keyboard's
 * search action or an Enter key, the field calls search. search wraps the term in a new Nav for
 * the search-results path and swaps a freshly created results fragment into the frame. When the
 * screen's Nav carries a query, onViewCreated copies it into the field and runs that search at
 * once, so the frame must already exist by then.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pritelor.screen.search.results.SearchResultsFragmentCreator;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;

/**
 * The search screen (/search): a search field (filled with the Nav's search query, if any) above
 * the results of the search, which run when the user submits it.
 */
public class Search_Activity_Fragment extends AzimovFragmentImpl {

    /**
     * Created in onCreateView and read in onViewCreated, so it is null until the view is built.
     */
    private EditText mField;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mField = new EditText(inflater.getContext());
        mField.setId(R.id.search_field);
        mField.setSingleLine(true);
        mField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mField.setHint(R.string.search);
        root.addView(mField);
        final FrameLayout results = new FrameLayout(inflater.getContext());
        results.setId(R.id.search_results);
        // A height of 0 with weight 1 gives the results frame all the vertical space the field
        // leaves.
        root.addView(results, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true consumes the action so the keyboard does not also act on it; any other
        // action returns false and keeps its default handling.
        mField.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter key arrives with a KeyEvent and may not carry the search action id,
            // so both routes are accepted.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        final Nav nav = getNav();
        if (nav != null && nav.getSearchQuery() != null) {
            mField.setText(nav.getSearchQuery());
            search(nav.getSearchQuery());
        }
    }

    /**
     * Each call replaces whatever results fragment is in the frame, so repeated searches never
     * stack. commitNow applies the swap before it returns. An empty term is passed on like any
     * other.
     */
    void search(String term) {
        final Nav results = new Nav(Nav.PATH_SEARCH_RESULTS);
        results.setSearchQuery(term);
        final Fragment fragment = new SearchResultsFragmentCreator().create(results);
        getChildFragmentManager().beginTransaction().replace(R.id.search_results, fragment).commitNow();
    }
}
