package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * A section of a detail screen.
 */
public interface DetailsSection {

    /** Whether the section is shown. */
    enum Status {
        VISIBLE, HIDDEN
    }

    /** Makes the section's view, for the given parent (not attached to it). */
    View createView(ViewGroup parent);

    /** The options of the section's style (the details_display row's options), never null. */
    JSONObject getStyleOptions();

    Status getStatus();

    /** Whether the section shows its title above its content. */
    boolean hasHeader();

    /** The data behind the section changed: its view is brought up to date. */
    void onRefresh();
}
