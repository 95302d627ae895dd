package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;

/**
 * The bar of actions at the bottom of a screen: its items side by side, equally wide.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void removeItemViews() {
        removeAllViews();
    }

    /** Gives the bar the theme's bottom bar colour. */
    public void style() {
        setBackgroundColor(Theme.getColor(getContext(), R.color.bottom_bar_bg));
    }
}
