/*
 * Binds the ptr_welcome_view layout, exposing its logo, titles, a recycler view, a start button
 * and a close image as typed fields. inflate builds the tree with no parent, then looks up seven
 * required children by id. The first absent one stops construction with a NullPointerException
 * that names its resource. Otherwise all are stored, and the top ConstraintLayout becomes the root
 * returned by getRoot and getRootLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class WelcomeViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView exploreText;

    @NonNull
    public final Button getStartButton;

    @NonNull
    public final TextView startNavigatingTitle;

    @NonNull
    public final TextView startNavigationText;

    @NonNull
    public final ImageView welcomeLogo;

    /**
     * Only the RecyclerView reference is provided. This binding sets no adapter or layout manager,
     * so the caller must supply them before the list can show items.
     */
    @NonNull
    public final RecyclerView welcomeRecyclerView;

    /**
     * Reached only from inflate after all seven lookups succeeded, so each field is non-null.
     * Parameters of the same type must keep inflate's order.
     */
    private WelcomeViewBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ImageView closeButton,
            @NonNull TextView exploreText,
            @NonNull Button getStartButton,
            @NonNull TextView startNavigatingTitle,
            @NonNull TextView startNavigationText,
            @NonNull ImageView welcomeLogo,
            @NonNull RecyclerView welcomeRecyclerView) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.exploreText = exploreText;
        this.getStartButton = getStartButton;
        this.startNavigatingTitle = startNavigatingTitle;
        this.startNavigationText = startNavigationText;
        this.welcomeLogo = welcomeLogo;
        this.welcomeRecyclerView = welcomeRecyclerView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static WelcomeViewBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is created detached from any parent, so the caller attaches it, and the top
        // element's layout_ attributes are not applied.
        View root = inflater.inflate(R.layout.ptr_welcome_view, null, false);
        int id;
        // Any failed lookup breaks here, skipping the return and landing on the throw with id
        // still set.
        missingId: {
            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.explore_text;
            TextView exploreText = ViewBindings.findChildViewById(root, id);
            if (exploreText == null) {
                break missingId;
            }

            id = R.id.get_start_button;
            Button getStartButton = ViewBindings.findChildViewById(root, id);
            if (getStartButton == null) {
                break missingId;
            }

            id = R.id.start_navigating_title;
            TextView startNavigatingTitle = ViewBindings.findChildViewById(root, id);
            if (startNavigatingTitle == null) {
                break missingId;
            }

            id = R.id.start_navigation_text;
            TextView startNavigationText = ViewBindings.findChildViewById(root, id);
            if (startNavigationText == null) {
                break missingId;
            }

            id = R.id.welcome_logo;
            ImageView welcomeLogo = ViewBindings.findChildViewById(root, id);
            if (welcomeLogo == null) {
                break missingId;
            }

            id = R.id.welcome_recycler_view;
            RecyclerView welcomeRecyclerView = ViewBindings.findChildViewById(root, id);
            if (welcomeRecyclerView == null) {
                break missingId;
            }

            // Casting root assumes the layout's top element is a ConstraintLayout; otherwise this
            // throws ClassCastException.
            return new WelcomeViewBinding((ConstraintLayout) root, closeButton, exploreText,
                    getStartButton, startNavigatingTitle, startNavigationText, welcomeLogo,
                    welcomeRecyclerView);
        }
        // For example, if welcome_logo is the only missing view, every earlier check passes, id is
        // R.id.welcome_logo, and the message gives its full resource name.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
