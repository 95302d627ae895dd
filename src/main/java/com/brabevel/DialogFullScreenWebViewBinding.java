/*
 * Inflates the full-screen web-view dialog layout and exposes its close button and progress bar as
 * typed fields. inflate creates the view without a parent and then checks four children in order:
 * close button, web content container, web view and progress bar. The container and the web view
 * must exist but are not stored, so a caller needing the web view has to find it from getRoot. A
 * missing child stops the search and throws with that child's resource name.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class DialogFullScreenWebViewBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ProgressBar progressBar;

    private DialogFullScreenWebViewBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ImageView closeButton,
            @NonNull ProgressBar progressBar
    ) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DialogFullScreenWebViewBinding inflate(@NonNull LayoutInflater inflater) {

        // With a null parent, the root's XML layout attributes produce no LayoutParams, and the
        // caller must add getRoot to a window or parent itself.
        View view = inflater.inflate(
                R.layout.dialog_full_screen_web_view,
                null,
                false
        );

        int closeButtonId = R.id.close_button;
        ImageView closeButton = ViewBindings.findChildViewById(view, closeButtonId);
        if (closeButton != null) {

            // Checked only for presence; the container is not stored in the binding.
            int webContentContainerId = R.id.web_content_container;
            ConstraintLayout webContentContainer =
                    ViewBindings.findChildViewById(view, webContentContainerId);

            if (webContentContainer != null) {

                int webViewId = R.id.webView;
                WebView webView = ViewBindings.findChildViewById(view, webViewId);

                if (webView != null) {

                    int progressId = R.id.webView_progress;
                    ProgressBar progressBar = ViewBindings.findChildViewById(view, progressId);

                    if (progressBar != null) {

                        // The cast assumes the layout's root element is a ConstraintLayout.
                        return new DialogFullScreenWebViewBinding(
                                (ConstraintLayout) view,
                                closeButton,
                                progressBar
                        );
                    }

                    // Each failure branch reports the id where the search stopped. For example, a
                    // missing web view skips the progress lookup and names webView in the message.
                    int missingId = progressId;
                    String missingName = view.getResources().getResourceName(missingId);
                    throw new NullPointerException("Missing required view with ID: " + missingName);
                }

                int missingId = webViewId;
                String missingName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: " + missingName);
            }

            int missingId = webContentContainerId;
            String missingName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: " + missingName);
        }

        int missingId = closeButtonId;
        String missingName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: " + missingName);
    }
}
