/*
 * Holds the image shown in the web view's error state, taken from the platform's alert icon.
 */
package com.pritelor.webview.view.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * The look of the web view screen's error state.
 */
public class WebViewTheme {

    private Drawable mErrorImage;

    /**
     * Must run before getErrorImage, which returns null until then.
     */
    public void loadResources(Context context) {
        mErrorImage = ContextCompat.getDrawable(context, android.R.drawable.ic_dialog_alert);
    }

    public Drawable getErrorImage() {
        return mErrorImage;
    }
}
