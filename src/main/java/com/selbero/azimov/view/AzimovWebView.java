package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view; backEnabled says whether back goes back in the page history.
 */
public class AzimovWebView extends WebView {

    public boolean backEnabled;

    public AzimovWebView(Context context) {
        super(context);
    }

    public AzimovWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
