/*
 * Builds a header as a vertical pair of text views made in code, title above subtitle. The
 * subtitle starts hidden, and the heading flag is set on the title alone, so accessibility
 * services treat only that text as the heading.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * The header of a group of settings: title and optional subtitle.
 */
public class SettingsSectionView extends LinearLayout {

    private final TextView mTitle;
    private final TextView mSubtitle;

    public SettingsSectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mTitle = new AzimovTextView(context);
        mSubtitle = new AzimovTextView(context);
        mSubtitle.setVisibility(GONE);
        addView(mTitle);
        addView(mSubtitle);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle.setText(subtitle);
        // Null and empty both hide the subtitle, so clearing it also removes its space from the
        // header.
        mSubtitle.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setAccessibilityHeading(boolean heading) {
        ViewCompat.setAccessibilityHeading(mTitle, heading);
    }
}
