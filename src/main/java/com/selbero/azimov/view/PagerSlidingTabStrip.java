package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.selbero.azimov.util.Util;

/**
 * The tabs above a ViewPager2: one title a page (from an adapter that implements
 * {@link GetPageTitle}), the current page's tab underlined; a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Pager adapters give their pages' titles through this. */
    public interface GetPageTitle {
        CharSequence getPageTitle(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight = Util.dpToPixel(3);
    private final int mTabPadding = Util.dpToPixel(16);

    private ViewPager2 mPager;
    private ViewPager2.OnPageChangeCallback mDelegatePageListener;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private boolean mShouldExpand;
    private boolean mAllCaps = true;
    private int mTextColor = Color.BLACK;

    private final ViewPager2.OnPageChangeCallback mPageListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            scrollToChild(position);
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setColor(Color.BLACK);
    }

    public void setViewPager(ViewPager2 pager) {
        if (mPager != null) {
            mPager.unregisterOnPageChangeCallback(mPageListener);
        }
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.registerOnPageChangeCallback(mPageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager2.OnPageChangeCallback listener) {
        mDelegatePageListener = listener;
    }

    /** Makes the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        RecyclerView.Adapter<?> adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CharSequence title = adapter instanceof GetPageTitle
                    ? ((GetPageTitle) adapter).getPageTitle(i) : String.valueOf(i + 1);
            addTab(i, title);
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new AzimovTextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(v -> mPager.setCurrentItem(position));
        LinearLayout.LayoutParams params = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setAllCaps(mAllCaps);
                tab.setTextColor(mTextColor);
            }
        }
    }

    private void scrollToChild(int position) {
        View child = mTabsContainer.getChildAt(position);
        if (child != null) {
            smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (isInEditMode() || currentTab == null) {
            return;
        }
        // The underline slides between the current tab and the next one as the page scrolls.
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (mCurrentPositionOffset > 0f && nextTab != null) {
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    public void setShouldExpand(boolean shouldExpand) {
        if (mShouldExpand != shouldExpand) {
            mShouldExpand = shouldExpand;
            notifyDataSetChanged();
        }
    }

    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorPaint.setColor(indicatorColor);
        invalidate();
    }
}
