package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;

/**
 * The scroll view of a details tab: it posts each scroll position on the bus, so the details
 * screen can move its header along.
 */
public class AzimovScrollView extends ScrollView {

    public AzimovScrollView(Context context) {
        super(context);
    }

    public AzimovScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the content is taller than the view, i.e. there is anything to scroll.
     */
    public boolean canScroll() {
        if (getChildCount() == 0) {
            return false;
        }
        int childHeight = getChildAt(0).getHeight();
        return getHeight() < childHeight + getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        BusProvider.post(new OnDetailListScrollEvent(t));
    }
}
