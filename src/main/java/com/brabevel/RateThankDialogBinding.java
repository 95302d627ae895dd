/*
 * Binds the rate_thank_dialog layout, keeping its title, subtitle and close button as typed
 * fields. inflate builds the tree without a parent and checks four required children by id in
 * order. It throws a NullPointerException naming the first one missing; otherwise it returns a
 * binding whose root is the top ConstraintLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class RateThankDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final TextView thankYouSubtitle;

    @NonNull
    public final TextView thankYouTitle;

    /**
     * Reached only from inflate with every view found, so no field is null.
     */
    private RateThankDialogBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull Button closeButton,
            @NonNull TextView thankYouSubtitle,
            @NonNull TextView thankYouTitle) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.thankYouSubtitle = thankYouSubtitle;
        this.thankYouTitle = thankYouTitle;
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
    public static RateThankDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is not attached to any parent, so the caller must place it.
        View root = inflater.inflate(R.layout.rate_thank_dialog, null, false);
        int id;
        missingId: {
            id = R.id.close_button;
            Button closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            // The image must exist for inflation to succeed, but it is not kept in a field.
            id = R.id.rate_thank_you_image;
            ImageView rateThankYouImage = ViewBindings.findChildViewById(root, id);
            if (rateThankYouImage == null) {
                break missingId;
            }

            id = R.id.thank_you_subtitle;
            TextView thankYouSubtitle = ViewBindings.findChildViewById(root, id);
            if (thankYouSubtitle == null) {
                break missingId;
            }

            id = R.id.thank_you_title;
            TextView thankYouTitle = ViewBindings.findChildViewById(root, id);
            if (thankYouTitle == null) {
                break missingId;
            }

            return new RateThankDialogBinding((ConstraintLayout) root, closeButton, thankYouSubtitle,
                    thankYouTitle);
        }
        // id holds the first absent view at the moment of the break; for example, it is
        // thank_you_subtitle if that view alone is missing.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
