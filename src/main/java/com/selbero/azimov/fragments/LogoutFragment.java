/*
 * Builds a single text view saying the user is logged out and, once the view exists, logs the
 * current attendee out through AttendeeApi if one is logged in.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selbero.azimov.R;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Signs the user out (/logout) as it opens, and says so.
 */
public class LogoutFragment extends AzimovFragmentImpl {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        text.setText(R.string.logged_out);
        return text;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logout is only called while logged in, so opening the screen again after signing out
        // does nothing more; the text shows either way.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().logout();
        }
    }
}
