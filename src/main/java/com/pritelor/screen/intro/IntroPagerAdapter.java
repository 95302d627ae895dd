/*
 * Feeds a ViewPager2 with one IntroFragment per Intro from a list it copies. Every page is built
 * with the same beacon listener. setIntros replaces both the list and the listener and then
 * redraws the pages.
 */
package com.pritelor.screen.intro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.selbero.azimov.model.Intro;

import java.util.ArrayList;
import java.util.List;

/**
 * The intro pages: one page per intro of the list.
 */
public class IntroPagerAdapter extends FragmentStateAdapter {

    private final List<Intro> mIntros = new ArrayList<>();
    private OnRequestBeaconPermissionsListener mOnRequestBeaconPermissions;

    public IntroPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void setIntros(List<Intro> intros, OnRequestBeaconPermissionsListener onRequestBeaconPermissions) {
        mIntros.clear();
        // Because the list is copied, later changes to the caller's list do not reach the pager
        // until setIntros is called again.
        mIntros.addAll(intros);
        mOnRequestBeaconPermissions = onRequestBeaconPermissions;
        notifyDataSetChanged();
    }

    /** The intro at the position, null past the last page. */
    public Intro getIntro(int position) {
        return position >= 0 && position < mIntros.size() ? mIntros.get(position) : null;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The position is in range here because the pager only asks for positions below
        // getItemCount.
        return IntroFragment.newInstance(mIntros.get(position), mOnRequestBeaconPermissions);
    }

    @Override
    public int getItemCount() {
        return mIntros.size();
    }
}
