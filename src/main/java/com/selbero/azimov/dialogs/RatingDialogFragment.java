package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

/**
 * Asks the user to rate the app; rating opens the store, after which the prompt is not shown again.
 */
public class RatingDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rate_this_app)
                .setPositiveButton(R.string.rate_this_app, (dialog, which) -> {
                    Util.setMarketOpened(true);
                    Util.market(requireActivity(), getString(R.string.rate_this_app));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
