/*
 * Backs a ViewPager2 with one fragment per GameTab, each made fresh by the tab, and gives the tab
 * strip each tab's title; a null tab list is treated as empty.
 */
package com.selbero.azimov.game;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per game section, named by the section's title.
 */
public class GameTabsPagerAdapter extends FragmentStateAdapter implements PagerSlidingTabStrip.GetPageTitle {

    private List<GameTab> mTabs;

    public GameTabsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, List<GameTab> tabs) {
        super(fragmentManager, lifecycle);
        mTabs = tabs != null ? tabs : new ArrayList<>();
    }

    public void setTabs(List<GameTab> tabs) {
        // Only swaps the list and sends no change notification.
        mTabs = tabs != null ? tabs : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position must be below getItemCount, else the list throws.
        return mTabs.get(position).createFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }

    @Override
    public int getItemCount() {
        // Zero tabs leaves the pager with no pages.
        return mTabs.size();
    }
}
