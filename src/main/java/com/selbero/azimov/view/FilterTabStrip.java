/*
 * Builds its tabs once in the constructor from the TopFilter serials and names, in a scrolling
 * horizontal row. A tab's click calls setCurrentItem with its index, which recolors the tabs,
 * scrolls the chosen one into place and reports its serial. No tab is selected until
 * setCurrentItem is first called.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;

/**
 * The strip of top filters ("all" first, then the top_filter rows by sort order): a tapped tab
 * is selected, underlined in its filter's color, and its serial handed to the listener.
 */
public class FilterTabStrip extends HorizontalScrollView {

    public interface OnFilterChangeListener {
        void onTabChange(long serial, int position);
    }

    private final LinearLayout mTabsContainer;
    private OnFilterChangeListener mListener;
    /**
     * Parallel to the tabs: entry i is the serial of tab i.
     */
    private long[] mSerials = {};
    private int mCurrentPosition = -1;

    public FilterTabStrip(Context context) {
        this(context, null);
    }

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // In the layout editor no tabs are built, so the strip shows empty there.
        if (!isInEditMode()) {
            initTabs();
        }
    }

    private void initTabs() {
        mTabsContainer.removeAllViews();
        mSerials = TopFilter.getTopFilterSerials(true);
        String[] names = TopFilter.getTopFilterNamesOrderBySort(true);
        // Without names no tabs are built.
        if (names == null) {
            names = new String[0];
        }
        // 12 dp converted to pixels, e.g. 24 px at a density of 2.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // Stops at the shorter array, e.g. 5 serials and 4 names give 4 tabs, so mSerials[i]
        // exists for every tab.
        for (int i = 0; i < mSerials.length && i < names.length; i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            tab.setTextColor(Theme.getColor(getContext(), R.color.topbar_textColor));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        mListener = listener;
    }

    /**
     * Selects the tab at this position and tells the listener its filter serial.
     */
    public void setCurrentItem(int position) {
        // Out-of-range positions, including -1 or any position on an empty strip, are ignored
        // without telling the listener.
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        mCurrentPosition = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            final View tab = mTabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            // Only the chosen tab gets its filter's color as background; the others get 0, a fully
            // transparent color.
            tab.setBackgroundColor(i == position ? new TopFilter(mSerials[i]).getColor() : 0);
        }
        final View current = mTabsContainer.getChildAt(position);
        // Scrolls so the chosen tab's left edge sits at the strip's left, as far as the scroll
        // range allows.
        smoothScrollTo(current.getLeft(), 0);
        if (mListener != null) {
            // Fires even when the already selected tab is tapped again.
            mListener.onTabChange(mSerials[position], position);
        }
    }
}
