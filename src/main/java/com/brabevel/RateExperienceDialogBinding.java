/*
 * Wraps the rate_experience_dialog layout, exposing its title, note, thumb images and buttons as
 * typed fields. inflate builds the tree without a parent, so the caller must attach the root
 * itself. It then checks each required child by id in order. A missing one stops construction with
 * a NullPointerException naming that resource; otherwise the private constructor stores the views
 * that were found.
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

public final class RateExperienceDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final TextView dismissButton;

    @NonNull
    public final TextView feedbackNote;

    @NonNull
    public final TextView rateTitle;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final ImageView thumbDown;

    @NonNull
    public final ImageView thumbUp;

    /**
     * Called only from inflate after every view was found, so all fields are non-null. Several
     * parameters share a type, so their order must match the call in inflate.
     */
    private RateExperienceDialogBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull TextView dismissButton,
            @NonNull TextView feedbackNote,
            @NonNull TextView rateTitle,
            @NonNull Button submitButton,
            @NonNull ImageView thumbDown,
            @NonNull ImageView thumbUp) {
        this.rootLayout = rootLayout;
        this.dismissButton = dismissButton;
        this.feedbackNote = feedbackNote;
        this.rateTitle = rateTitle;
        this.submitButton = submitButton;
        this.thumbDown = thumbDown;
        this.thumbUp = thumbUp;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    /**
     * Typed variant of getRoot that returns the same ConstraintLayout.
     */
    @NonNull
    public ConstraintLayout getRootLayout() {
        return rootLayout;
    }

    @NonNull
    public static RateExperienceDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root is not attached, and the layout_ attributes on the layout's
        // top element are not turned into layout params.
        View root = inflater.inflate(R.layout.rate_experience_dialog, null, false);
        int id;
        missingId: {
            id = R.id.dismiss_button;
            TextView dismissButton = ViewBindings.findChildViewById(root, id);
            if (dismissButton == null) {
                break missingId;
            }

            id = R.id.feedback_note;
            TextView feedbackNote = ViewBindings.findChildViewById(root, id);
            if (feedbackNote == null) {
                break missingId;
            }

            id = R.id.rate_title;
            TextView rateTitle = ViewBindings.findChildViewById(root, id);
            if (rateTitle == null) {
                break missingId;
            }

            // Required to be present but not kept; no field exposes it.
            id = R.id.selection_container;
            ConstraintLayout selectionContainer = ViewBindings.findChildViewById(root, id);
            if (selectionContainer == null) {
                break missingId;
            }

            id = R.id.submit_button;
            Button submitButton = ViewBindings.findChildViewById(root, id);
            if (submitButton == null) {
                break missingId;
            }

            id = R.id.thumb_down;
            ImageView thumbDown = ViewBindings.findChildViewById(root, id);
            if (thumbDown == null) {
                break missingId;
            }

            id = R.id.thumb_up;
            ImageView thumbUp = ViewBindings.findChildViewById(root, id);
            if (thumbUp == null) {
                break missingId;
            }

            // The root is cast, so a top element other than a ConstraintLayout fails with
            // ClassCastException rather than the missing-id message.
            return new RateExperienceDialogBinding((ConstraintLayout) root, dismissButton, feedbackNote,
                    rateTitle, submitButton, thumbDown, thumbUp);
        }
        // Reached only by break, with id still naming the first absent view. For example, it is
        // feedback_note when dismiss_button exists but feedback_note does not.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
