/*
 * Gives typed access to the views of rate_feedback_layout: a thumb image, a title, a feedback
 * input with its label, counter and error text, and send and close buttons. inflate creates the
 * tree with no parent, then looks up each required child by id in a fixed order. The first absent
 * one ends construction with a NullPointerException carrying its resource name. If all exist, the
 * private constructor stores them as final fields, and getRoot and getRootLayout return the same
 * top-level ConstraintLayout.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

public final class RateFeedbackLayoutBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final TextView ptrFeedbackError;

    @NonNull
    public final TextView rateFeedbackTitle;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final TextView textCounter;

    /**
     * Typed as a ConstraintLayout, because that is the type the text_input_layout lookup in
     * inflate casts to.
     */
    @NonNull
    public final ConstraintLayout textInputLayout;

    @NonNull
    public final ImageView thumb;

    @NonNull
    public final EditText yourFeedbackInput;

    @NonNull
    public final TextView yourFeedbackLabel;

    /**
     * Only inflate calls this, once every lookup has succeeded. closeButton and sendButton share a
     * type, as do several TextView parameters, so a reordering would compile and silently swap
     * views.
     */
    private RateFeedbackLayoutBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull Button closeButton,
            @NonNull TextView ptrFeedbackError,
            @NonNull TextView rateFeedbackTitle,
            @NonNull Button sendButton,
            @NonNull TextView textCounter,
            @NonNull ConstraintLayout textInputLayout,
            @NonNull ImageView thumb,
            @NonNull EditText yourFeedbackInput,
            @NonNull TextView yourFeedbackLabel) {
        this.rootLayout = rootLayout;
        this.closeButton = closeButton;
        this.ptrFeedbackError = ptrFeedbackError;
        this.rateFeedbackTitle = rateFeedbackTitle;
        this.sendButton = sendButton;
        this.textCounter = textCounter;
        this.textInputLayout = textInputLayout;
        this.thumb = thumb;
        this.yourFeedbackInput = yourFeedbackInput;
        this.yourFeedbackLabel = yourFeedbackLabel;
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
    public static RateFeedbackLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching: the caller adds the root where it is shown, and the top
        // element's layout_ attributes are not applied here.
        View root = inflater.inflate(R.layout.rate_feedback_layout, null, false);
        // Tracks the id being checked so the error path can report which view was missing.
        int id;
        missingId: {
            id = R.id.close_button;
            Button closeButton = ViewBindings.findChildViewById(root, id);
            if (closeButton == null) {
                break missingId;
            }

            // Presence check only. The counter container is not stored, though text_counter is.
            id = R.id.counter_container;
            ConstraintLayout counterContainer = ViewBindings.findChildViewById(root, id);
            if (counterContainer == null) {
                break missingId;
            }

            id = R.id.ptr_feedback_error;
            TextView ptrFeedbackError = ViewBindings.findChildViewById(root, id);
            if (ptrFeedbackError == null) {
                break missingId;
            }

            id = R.id.rate_feedback_title;
            TextView rateFeedbackTitle = ViewBindings.findChildViewById(root, id);
            if (rateFeedbackTitle == null) {
                break missingId;
            }

            id = R.id.send_button;
            Button sendButton = ViewBindings.findChildViewById(root, id);
            if (sendButton == null) {
                break missingId;
            }

            id = R.id.text_counter;
            TextView textCounter = ViewBindings.findChildViewById(root, id);
            if (textCounter == null) {
                break missingId;
            }

            id = R.id.text_input_layout;
            ConstraintLayout textInputLayout = ViewBindings.findChildViewById(root, id);
            if (textInputLayout == null) {
                break missingId;
            }

            id = R.id.thumb;
            ImageView thumb = ViewBindings.findChildViewById(root, id);
            if (thumb == null) {
                break missingId;
            }

            id = R.id.your_feedback_input;
            EditText yourFeedbackInput = ViewBindings.findChildViewById(root, id);
            if (yourFeedbackInput == null) {
                break missingId;
            }

            id = R.id.your_feedback_label;
            TextView yourFeedbackLabel = ViewBindings.findChildViewById(root, id);
            if (yourFeedbackLabel == null) {
                break missingId;
            }

            // Casting the root means a top element that is not a ConstraintLayout throws
            // ClassCastException here instead of the missing-view error.
            return new RateFeedbackLayoutBinding((ConstraintLayout) root, closeButton, ptrFeedbackError,
                    rateFeedbackTitle, sendButton, textCounter, textInputLayout, thumb, yourFeedbackInput,
                    yourFeedbackLabel);
        }
        // Only reachable through break. For example, if close_button and counter_container exist
        // but ptr_feedback_error does not, id is R.id.ptr_feedback_error and its resource name
        // ends the message.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
