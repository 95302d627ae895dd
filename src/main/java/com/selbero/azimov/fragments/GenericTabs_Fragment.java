/*
 * Rebuilds the tab list from the Nav's tabs array each time the base class asks for a pager
 * adapter. The adapter creates each tab's fragment from its Nav, and the tab strip asks it for
 * titles, which come from the same list.
 */
package com.selbero.azimov.fragments;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of screens (/tabs): each entry of the Nav's tabs array is an app URI, or an object with
 * its "url" and "title"; each tab shows the screen of its URI.
 */
public class GenericTabs_Fragment extends AbsTabsPager_F {

    private final List<Nav> mTabs = new ArrayList<>();

    @Override
    protected FragmentStateAdapter getNewPagerAdapter() {
        // Cleared so that a second adapter request does not append duplicate tabs.
        mTabs.clear();
        final Nav nav = getNav();
        // Without a Nav the array is empty, so no tabs appear.
        final JSONArray tabs = nav != null ? nav.getQueryTabs() : new JSONArray();
        for (int i = 0; i < tabs.length(); i++) {
            final JSONObject obj = tabs.optJSONObject(i);
            // An object entry uses "url", then "link_url", then "". A plain string entry is used
            // as the URI itself; {"link_url":"x","title":"A"} gives URI x titled A.
            final String url = obj != null ? obj.optString("url", obj.optString("link_url")) : tabs.optString(i);
            final Nav tab = new Nav(Uri.parse(url));
            if (obj != null && obj.has("title")) {
                tab.setTitle(obj.optString("title"));
            }
            mTabs.add(tab);
        }
        return new TabsAdapter();
    }

    /**
     * The strip names each tab by its Nav's title.
     */
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }

    private class TabsAdapter extends FragmentStateAdapter implements PagerSlidingTabStrip.GetPageTitle {

        TabsAdapter() {
            super(GenericTabs_Fragment.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A Nav that yields no fragment gets a blank Fragment, so the pager still has a page
            // at that position.
            final Fragment fragment = mTabs.get(position).fragment();
            return fragment != null ? fragment : new Fragment();
        }

        @Override
        public int getItemCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GenericTabs_Fragment.this.getPageTitle(position);
        }
    }
}
