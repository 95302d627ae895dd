/*
 * Holds dialog fragments as static nested classes inside a holder class that cannot be
 * instantiated. The logout dialog is an AlertDialog whose positive button calls the attendee API's
 * logout; the negative button only dismisses it.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;

/**
 * The app's small dialog screens.
 */
public final class Dialogs {

    /**
     * Private so the class serves only as a namespace.
     */
    private Dialogs() {
    }

    /**
     * Asks before signing the user out (/logout_dialog).
     */
    public static class LogoutDialog_Fragment extends AzimovDialog_F {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.logout_confirm)
                    .setPositiveButton(R.string.logout, (dialog, which) -> AttendeeApi.getInstance().logout())
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
