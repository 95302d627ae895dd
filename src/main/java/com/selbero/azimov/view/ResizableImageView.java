package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view as wide as its space and as high as its picture's proportions ask, or as a fixed
 * ratio asks when one is set (so its height is right before the picture has loaded).
 */
public class ResizableImageView extends AppCompatImageView {

    /** Height over width, 0 for none. */
    private float mFixedRatio;

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixes the ratio from a picture size "width x height" (e.g. "640x360" or "16:9"); a size that
     * is not one leaves the ratio unset.
     */
    public void setFixedRatioFromString(String size) {
        final String[] parts = size.trim().split("\\s*[xX:]\\s*");
        mFixedRatio = 0;
        if (parts.length == 2) {
            try {
                final float width = Float.parseFloat(parts[0]);
                final float height = Float.parseFloat(parts[1]);
                if (width > 0 && height > 0) {
                    mFixedRatio = height / width;
                }
            } catch (NumberFormatException e) {
                // not a size: no fixed ratio
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        if (mFixedRatio > 0) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, Math.round(width * mFixedRatio));
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
