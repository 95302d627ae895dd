/*
 * Builds a bottom sheet in code with the message and two buttons, and reports the choice to the
 * listener: allow gives true, not now gives false.
 */
package com.selbero.azimov.helper;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selbero.azimov.R;

/**
 * Asks the user, in a bottom sheet, to turn a setting on; the answer goes to the listener.
 */
public class BottomSheetRequestHelper {

    public interface OnSettingAnswer {
        void onAnswer(boolean optIn);
    }

    public void requestSetting(String message, Fragment fragment, OnSettingAnswer listener) {
        // Needs the fragment attached, since requireContext throws otherwise.
        final BottomSheetDialog sheet = new BottomSheetDialog(fragment.requireContext());
        final LinearLayout content = new LinearLayout(fragment.requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(fragment.requireContext());
        text.setText(message);
        content.addView(text);
        final Button allow = new Button(fragment.requireContext());
        allow.setText(R.string.allow);
        // Each button closes the sheet first, then answers once.
        allow.setOnClickListener(v -> {
            sheet.dismiss();
            listener.onAnswer(true);
        });
        content.addView(allow);
        final Button deny = new Button(fragment.requireContext());
        deny.setText(R.string.not_now);
        deny.setOnClickListener(v -> {
            sheet.dismiss();
            listener.onAnswer(false);
        });
        content.addView(deny);
        // If the sheet is closed another way, such as back or a tap outside, the listener is not
        // called.
        sheet.setContentView(content);
        sheet.show();
    }
}
