/*
 * Holds typed references to the views of the ptr_stepped_warning_dialog layout: an image, title,
 * description, privacy text, an action button and a close image, inside a card with an inner
 * container. inflate creates the tree without a parent and looks up all eight children by id in a
 * fixed order. The first missing one aborts with a NullPointerException naming its resource.
 * Otherwise every view found is stored, and none is checked for presence only. getRoot and
 * getRootLayout return the same top-level ConstraintLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class SteppedWarningDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Button actionButton;

    /**
     * An ImageView here, while RateThankDialogBinding and RateFeedbackLayoutBinding map
     * close_button to a Button. The type follows each binding's own lookup, so code shared across
     * them must not assume one type.
     */
    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final CardView contentContainer;

    @NonNull
    public final LinearLayout contentInnerContainer;

    @NonNull
    public final TextView grantPermissionDescription;

    @NonNull
    public final TextView grantPermissionTitle;

    @NonNull
    public final TextView privacyText;

    @NonNull
    public final ImageView wayFinderImage;

    /**
     * Only inflate calls this, once every lookup has succeeded. The three TextView and two
     * ImageView parameters must stay in the order inflate passes them, since a swap still
     * compiles.
     */
    private SteppedWarningDialogBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull Button actionButton,
            @NonNull ImageView closeButton,
            @NonNull CardView contentContainer,
            @NonNull LinearLayout contentInnerContainer,
            @NonNull TextView grantPermissionDescription,
            @NonNull TextView grantPermissionTitle,
            @NonNull TextView privacyText,
            @NonNull ImageView wayFinderImage) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.closeButton = closeButton;
        this.contentContainer = contentContainer;
        this.contentInnerContainer = contentInnerContainer;
        this.grantPermissionDescription = grantPermissionDescription;
        this.grantPermissionTitle = grantPermissionTitle;
        this.privacyText = privacyText;
        this.wayFinderImage = wayFinderImage;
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
    public static SteppedWarningDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller adds the root, and the top
        // element's layout_ attributes are not applied.
        View root = inflater.inflate(R.layout.ptr_stepped_warning_dialog, null, false);
        int id;
        // Every failed check breaks here to the throw below, leaving id set to the view that was
        // missing.
        missingId: {
            id = R.id.action_button;
            Button actionButton = ViewBindings.findChildViewById(root, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.content_container;
            CardView contentContainer = ViewBindings.findChildViewById(root, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.content_inner_container;
            LinearLayout contentInnerContainer = ViewBindings.findChildViewById(root, id);
            if (contentInnerContainer == null) {
                break missingId;
            }

            id = R.id.grant_permission_description;
            TextView grantPermissionDescription = ViewBindings.findChildViewById(root, id);
            if (grantPermissionDescription == null) {
                break missingId;
            }

            id = R.id.grant_permission_title;
            TextView grantPermissionTitle = ViewBindings.findChildViewById(root, id);
            if (grantPermissionTitle == null) {
                break missingId;
            }

            id = R.id.privacy_text;
            TextView privacyText = ViewBindings.findChildViewById(root, id);
            if (privacyText == null) {
                break missingId;
            }

            id = R.id.way_finder_image;
            ImageView wayFinderImage = ViewBindings.findChildViewById(root, id);
            if (wayFinderImage == null) {
                break missingId;
            }

            // The root is cast, so a top element that is not a ConstraintLayout throws
            // ClassCastException rather than the missing-id error.
            return new SteppedWarningDialogBinding((ConstraintLayout) root, actionButton, closeButton,
                    contentContainer, contentInnerContainer, grantPermissionDescription,
                    grantPermissionTitle, privacyText, wayFinderImage);
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
