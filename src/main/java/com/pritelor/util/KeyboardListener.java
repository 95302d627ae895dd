package com.pritelor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells whether the soft keyboard is shown, from the height of the window's visible frame: the
 * keyboard counts as shown while it covers more than 15% of the activity's root view.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isShowing);
    }

    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    private final View mRootView;
    private final SoftKeyboardToggleListener mListener;
    private Boolean mShowing;

    public KeyboardListener(View view, Activity activity, SoftKeyboardToggleListener listener) {
        View content = activity.findViewById(android.R.id.content);
        mRootView = content != null ? content.getRootView() : view.getRootView();
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int height = mRootView.getHeight();
        if (height == 0) {
            return;
        }
        boolean showing = height - visible.bottom > height * KEYBOARD_MIN_SHARE;
        // Only changes are reported.
        if (mShowing == null || mShowing != showing) {
            mShowing = showing;
            mListener.onToggleSoftKeyboard(showing);
        }
    }

    public void removeListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
