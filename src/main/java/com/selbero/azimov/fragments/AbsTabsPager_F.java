/*
 * Hosts a ViewPager2 of child fragments from the subclass's adapter, linked to a sliding tab
 * strip. After the view is created, initTabs builds the adapter, binds the pager and the strip,
 * and then picks a starting tab: first from the arguments, then from the Nav. The strip is shown
 * only when there is more than one page. Child fragments are looked up by the tags their adapter
 * gives them.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public abstract class AbsTabsPager_F extends AzimovFragmentImpl {

    /**
     * Tabs
     */
    protected PagerSlidingTabStrip mSlidingTabs;


    /**
     * Argument keys; of these, only KEY_SELECTED_TAB_POSITION is read here.
     */
    public static final String
            KEY_ARRAY_NAMES = "KEY_ARRAY_NAMES",
            KEY_FRAGMENT_ARGS = "KEY_FRAGMENT_ARGS",
            KEY_FRAGMENT_NAME = "KEY_FRAGMENT_NAME",
            KEY_SELECTED_TAB_POSITION = "KEY_SELECTED_TAB_POSITION";

    // ViewPager
    protected ViewPager2 mViewPager;

    // FragmentPagerAdapter
    protected FragmentStateAdapter mFragmentPagerAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabstrip_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs(view);
    }

    /**
     * Init Tabs
     */
    protected void initTabs(View view) {
        // The strip is found through getView(), so this needs the created view. A Nav tab above -1
        // is applied last and wins; for example, an argument of 2 and a Nav tab of 1 end on page
        // 1.
        mFragmentPagerAdapter = getNewPagerAdapter();

        mViewPager = (ViewPager2) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mFragmentPagerAdapter);

        mSlidingTabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        PagerStripUtil.stylePagerSlidingStrip(mSlidingTabs);

        mSlidingTabs.setViewPager(mViewPager);

        /* For local navigation */
        if ((getArguments() != null) && (getArguments().containsKey(KEY_SELECTED_TAB_POSITION))) {
            final int tabPosition = getArguments().getInt(KEY_SELECTED_TAB_POSITION, 0);
            mViewPager.setCurrentItem(tabPosition);
        }

        /* For global navigation */
        final Nav nav = getNav();
        if (nav != null) {
            int currentTab = nav.getSelectedTab();
            if (currentTab > -1) {
                mViewPager.setCurrentItem(currentTab);
            }
        }

        // With one page or none, the strip is hidden.
        if (mFragmentPagerAdapter.getItemCount() > 1) {
            mSlidingTabs.setVisibility(View.VISIBLE);
        } else {
            mSlidingTabs.setVisibility(View.GONE);
        }

        mSlidingTabs.setShouldExpand(true);
    }

    protected abstract FragmentStateAdapter getNewPagerAdapter();

    /**
     * Retrieve the current Fragment
     *
     * @return The current fragment
     */
    public Fragment getCurrentFragment() {
        return getFragmentByPosition(mViewPager.getCurrentItem());
    }

    /**
     * Getting the position specific fragment
     */
    public Fragment getFragmentByPosition(int position) {
        // FragmentStateAdapter adds its fragments under the tag "f" followed by the item id, which
        // by default is the position; the other branch uses the tag form of the older
        // FragmentPagerAdapter.
        if (mFragmentPagerAdapter != null) {
            return getChildFragmentManager().findFragmentByTag("f" + position);
        }

        return getChildFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), position));
    }


    /**
     * For example, view id 5 and index 2 give "android:switcher:5:2".
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }
}
