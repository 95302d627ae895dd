package com.pritelor.webview;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;

/**
 * The texts of the web view screen's loading and error states; each can be set per event
 * (SEMANTICS_webview_* settings).
 */
public class WebViewSemantics {

    public String getLoadingMessage() {
        return Settings.requireString("SEMANTICS_webview_loading_message", R.string.webview_loading_message);
    }

    public String getErrorTitle() {
        return Settings.requireString("SEMANTICS_webview_error_title", R.string.webview_error_title);
    }

    public String getErrorSubtitle() {
        return Settings.requireString("SEMANTICS_webview_error_subtitle", R.string.webview_error_subtitle);
    }

    public String getErrorRetryButtonTitle() {
        return Settings.requireString("SEMANTICS_webview_error_retry", R.string.webview_error_retry);
    }
}
