/*
 * Builds bottom bar buttons. The builder collects the label, icon, click handler and target bar,
 * then build() makes an AzimovButton with the icon above the text and adds it to the bar. The
 * result is wrapped in a BarItem that only exposes the view.
 */
package com.selbero.azimov.model;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.BottomBarView;

/**
 * An item of a bottom bar: label and icon, and what a tap does.
 */
public class BarItem {

    private final AzimovButton mView;

    /**
     * Private so that items come only from BarItemBuilder.build(), which has already placed the
     * button in its bar.
     */
    private BarItem(AzimovButton view) {
        mView = view;
    }

    public View getView() {
        return mView;
    }

    /** Builds a bar item and adds it to a bar. */
    public static class BarItemBuilder {

        private final String mLabel;
        private final Drawable mIcon;
        private View.OnClickListener mOnClickListener;
        private boolean mHideLabel;
        private BottomBarView mBar;

        public BarItemBuilder(String label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
        }

        public BarItemBuilder onClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
            return this;
        }

        public BarItemBuilder hideLabel() {
            mHideLabel = true;
            return this;
        }

        public BarItemBuilder addToBar(BottomBarView bar) {
            mBar = bar;
            return this;
        }

        public BarItem build() {
            // addToBar must have been called first: the button takes its context from the bar, and
            // a null bar fails here.
            final AzimovButton button = new AzimovButton(mBar.getContext());
            // With hideLabel the button shows only its icon, but the label stays as the content
            // description set next, so screen readers still announce it.
            button.setText(mHideLabel ? null : mLabel);
            button.setContentDescription(mLabel);
            button.setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
            button.setOnClickListener(mOnClickListener);
            // Zero width with weight 1 gives each item an equal share of the bar, so four items
            // each take a quarter of its width.
            mBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            return new BarItem(button);
        }
    }
}
