/*
 * Notifies one optional listener after every size change. The listener receives no sizes, so it
 * has to read the layout's width and height itself.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when its size changes.
 */
public class AzimovLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    private OnSizeChangedListener mOnSizeChangedListener;

    public AzimovLinearLayout(Context context) {
        super(context);
    }

    public AzimovLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the superclass has taken the new size; with no listener set, or after
        // setting null, nothing is notified.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged();
        }
    }
}
