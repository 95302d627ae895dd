/*
 * Holds typed references to the views of a client-info layout so callers avoid repeated id
 * lookups. The static bind method looks up each required child of an already inflated view in a
 * fixed order. When all are found, it wraps them together with the view itself, cast to
 * ConstraintLayout, as the root. getRoot and getRootLayout return that same root, and the public
 * view fields are set once in the private constructor.
 */
package com.brabevel;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class ClientInfoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView clientLogo;

    @NonNull
    public final TextView clientName;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView versionText;

    private ClientInfoBinding(
            @NonNull ConstraintLayout rootConstraintLayout,
            @NonNull ImageView clientLogo,
            @NonNull TextView clientName,
            @NonNull TextView loadingText,
            @NonNull ProgressBar progressBarView,
            @NonNull TextView versionText
    ) {
        this.rootLayout = rootConstraintLayout;
        this.clientLogo = clientLogo;
        this.clientName = clientName;
        this.loadingText = loadingText;
        this.progressBar = progressBarView;
        this.versionText = versionText;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return this.rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootLayout;
    }

    @NonNull
    public static ClientInfoBinding bind(@NonNull View view) {
        // The variable i always holds the id currently being looked up. When a lookup returns
        // null, control falls through with that id still in i, so the error names the first
        // missing view.
        int i = R.id.client_logo;
        ImageView logoImage = ViewBindings.findChildViewById(view, i);
        if (logoImage != null) {
            // The logo card and the progress text container are checked for presence but not kept,
            // so a layout without them still fails to bind.
            i = R.id.client_logo_card;
            CardView logoCard = ViewBindings.findChildViewById(view, i);
            if (logoCard != null) {
                i = R.id.client_name;
                TextView name = ViewBindings.findChildViewById(view, i);
                if (name != null) {
                    i = R.id.loading_text;
                    TextView loadingText = ViewBindings.findChildViewById(view, i);
                    if (loadingText != null) {
                        i = R.id.progressBar;
                        ProgressBar progressBar = ViewBindings.findChildViewById(view, i);
                        if (progressBar != null) {
                            i = R.id.progress_text_container;
                            ConstraintLayout progressTextContainer = ViewBindings.findChildViewById(view, i);
                            if (progressTextContainer != null) {
                                i = R.id.version_text;
                                TextView versionText = ViewBindings.findChildViewById(view, i);
                                if (versionText != null) {
                                    // The cast assumes the bound view itself is a
                                    // ConstraintLayout; any other root type throws
                                    // ClassCastException.
                                    return new ClientInfoBinding((ConstraintLayout) view, logoImage, name, loadingText, progressBar, versionText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if client_name is absent, i
        // equals R.id.client_name and that resource name goes into the exception message.
        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
