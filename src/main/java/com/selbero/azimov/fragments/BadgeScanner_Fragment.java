package com.selbero.azimov.fragments;

import android.widget.Toast;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;

/**
 * Scans an attendee's badge (/scanner): the code is the attendee's original serial, and the
 * attendee's details open; an unknown badge is said so and scanning goes on.
 */
public class BadgeScanner_Fragment extends BarcodeScannerGeneric_Fragment {

    @Override
    protected void handleCode(String code) {
        final long serial = Attendee.getSerial_from_originalSerial(code);
        if (serial > 0) {
            Attendee.launchDetailsPageFromAttendeeSerial(serial);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.scanner_unknown_badge_x, code), Toast.LENGTH_SHORT).show();
            allowNextScan();
        }
    }
}
