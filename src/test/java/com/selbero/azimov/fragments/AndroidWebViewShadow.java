package com.selbero.azimov.fragments;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView where it parts from Android's: restoreState of a null state (a first open) answers null,
 * nothing restored, where Robolectric's throws; Safe Browsing starts and says so, where Robolectric's engine-less
 * factory never answers. Use with {@code @Config(shadows = AndroidWebViewShadow.class)}.
 */
@Implements(WebView.class)
public class AndroidWebViewShadow extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }

    @Implementation
    protected static void startSafeBrowsing(Context context, ValueCallback<Boolean> callback) {
        if (callback != null) {
            callback.onReceiveValue(true);
        }
    }
}
