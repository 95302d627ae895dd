/*
 * Builds an AlertDialog from a Bundle that the nested builder fills with a message string and
 * optional string-resource ids for the two buttons. onCreateDialog reads those arguments back and
 * adds a button only when its key was set. A click goes to an overridable hook that does nothing
 * here. The builder's Bundle must be set as the fragment's arguments before the dialog is shown,
 * because requireArguments throws when there are none.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with a positive and a negative button, built from the arguments that {@link ArgsBuilder} makes.
 * Subclasses answer the buttons.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "args_message";
    private static final String ARG_POSITIVE_TEXT = "args_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "args_negative_text";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_MESSAGE));
        // The check uses containsKey because getInt alone would return 0 for a missing key, and a
        // button would be added with resource id 0.
        if (args.containsKey(ARG_POSITIVE_TEXT)) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE_TEXT), (dialog, which) -> onPositiveClick());
        }
        if (args.containsKey(ARG_NEGATIVE_TEXT)) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE_TEXT), (dialog, which) -> onNegativeClick());
        }
        return builder.create();
    }

    protected void onPositiveClick() {
    }

    protected void onNegativeClick() {
    }

    public static class ArgsBuilder {
        private final Bundle mArgs = new Bundle();

        public ArgsBuilder setMessage(String message) {
            mArgs.putString(ARG_MESSAGE, message);
            return this;
        }

        public ArgsBuilder setPositiveText(@StringRes int text) {
            mArgs.putInt(ARG_POSITIVE_TEXT, text);
            return this;
        }

        public ArgsBuilder setNegativeText(@StringRes int text) {
            mArgs.putInt(ARG_NEGATIVE_TEXT, text);
            return this;
        }

        /**
         * The builder returns its own Bundle rather than a copy, so calling a setter after build
         * still changes the arguments that were handed out.
         */
        public Bundle build() {
            return mArgs;
        }
    }
}
