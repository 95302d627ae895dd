/*
 * Builds one TextView tab per ViewPager2 page and keeps the strip in step with the pager. The
 * pager callback stores the current position and scroll fraction, scrolls the strip and redraws;
 * onDraw reads them to slide the underline between tabs. An adapter observer rebuilds the tabs
 * when the data changes. Page events are passed on to an optional delegate after the strip has
 * updated. setViewPager must be called with a pager that already has an adapter, and the strip
 * detaches from a previously set pager and adapter before attaching to the new one.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Tab strip over a ViewPager2: one text tab per page, titled by the pager's adapter when it
 * implements {@link GetPageTitle}; the current page is underlined and a tapped tab moves the
 * pager to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The adapter of the pager names its pages.
     */
    public interface GetPageTitle {
        CharSequence getPageTitle(int position);
    }

    private final LinearLayout mTabsContainer;
    /**
     * One Paint reused on every draw; its color is set just before drawing, so setIndicatorColor
     * needs only a redraw.
     */
    private final Paint mIndicatorPaint = new Paint();

    private ViewPager2 mPager;
    private ViewPager2.OnPageChangeCallback mDelegatePageListener;

    /**
     * Written by onPageScrolled and notifyDataSetChanged, read by onDraw as the tab the underline
     * starts from.
     */
    private int mCurrentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way towards the next page, used to slide the underline.
     */
    private float mCurrentPositionOffset = 0f;

    private boolean mShouldExpand = false;
    private boolean mAllCaps = true;

    /**
     * Opaque grey ARGB defaults for the underline and the tab text.
     */
    private int mIndicatorColor = 0xFF666666;
    private int mTextColor = 0xFF666666;
    /**
     * 3 dp and 16 dp, converted to pixels once in the constructor.
     */
    private final int mIndicatorHeight;
    private final int mTabPadding;

    private final ViewPager2.OnPageChangeCallback mPageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            // Redraws so onDraw can move the underline to the new fraction.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Styles use the pager's current item rather than this argument.
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager2.SCROLL_STATE_IDLE && mPager != null) {
                // Once scrolling stops, snaps the strip to the current tab with no offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    private final RecyclerView.AdapterDataObserver mAdapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full data change rebuilds every tab and restyles them.
            notifyDataSetChanged();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // Without this onDraw would not run, because ViewGroups skip drawing themselves by
        // default, and the underline would never appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager2 pager) {
        // Detaches from the previous pager and adapter so their events no longer move this strip.
        if (mPager != null) {
            mPager.unregisterOnPageChangeCallback(mPageListener);
            if (mPager.getAdapter() != null) {
                mPager.getAdapter().unregisterAdapterDataObserver(mAdapterObserver);
            }
        }
        mPager = pager;
        // A pager without an adapter throws IllegalStateException.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.registerOnPageChangeCallback(mPageListener);
        pager.getAdapter().registerAdapterDataObserver(mAdapterObserver);
        // Builds the tabs right away for the new pager.
        notifyDataSetChanged();
    }

    /**
     * Told of the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager2.OnPageChangeCallback listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter (page count and titles).
     */
    public void notifyDataSetChanged() {
        // Clears first, so without a pager or adapter the strip is left empty.
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        final RecyclerView.Adapter<?> adapter = mPager.getAdapter();
        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            // Titles come only from an adapter implementing GetPageTitle; otherwise, or for a null
            // title, the tab text is empty.
            final CharSequence title = adapter instanceof GetPageTitle ? ((GetPageTitle) adapter).getPageTitle(i) : null;
            addTab(i, title != null ? title : "");
        }
        // Syncs the underline with the pager's page after a rebuild.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only moves the pager; the strip itself follows through the page
                // callbacks.
                mPager.setCurrentItem(position);
            }
        });
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        // Expanding uses width 0 with weight 1 so tabs share the width equally; the params are set
        // here, which is why setShouldExpand rebuilds the tabs.
        mTabsContainer.addView(tab, position, mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        final int selected = mPager != null ? mPager.getCurrentItem() : 0;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            final View v = mTabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                final TextView tab = (TextView) v;
                tab.setAllCaps(mAllCaps);
                tab.setTextColor(mTextColor);
                // The selected tab is fully opaque, the others 60 percent.
                tab.setAlpha(i == selected ? 1f : 0.6f);
                tab.setSelected(i == selected);
            }
        }
    }

    private void scrollToChild(int position, float offset) {
        final View child = mTabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Moves with the page fraction, e.g. a tab at left 300 and width 200 with offset 0.5 gives
        // scrollX 400.
        final int newScrollX = child.getLeft() + (int) (offset * child.getWidth());
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || mTabsContainer.getChildCount() == 0) {
            return;
        }
        final int height = getHeight();
        // After a rebuild with fewer tabs the stored position may have no tab, so nothing is
        // drawn.
        final View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Slides the line towards the next tab while the pager scrolls between them.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            final View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend between the two tabs, e.g. offset 0.25, current left 0 and next left
            // 200 give a line starting at 50.
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mIndicatorPaint.setColor(mIndicatorColor);
        // Draws a bar mIndicatorHeight pixels high along the bottom edge of the strip.
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);
    }

    /**
     * Tabs share the strip's width equally instead of each taking its title's width.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
        // Restyles the existing tabs directly, with no rebuild.
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }
}
