package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;

import java.util.List;

/**
 * Builds and holds the sections of a detail screen for the screen's data object.
 */
public interface DetailsController {

    /** Builds the header and the sections (off the main thread). */
    void createSections();

    /** The object's details display type, which picks the sections and tabs. */
    String getDetailsType();

    List<DetailsSection> getSections();

    DetailsSection getHeaderSection();

    DataObject getDataObject();

    void createMenu(Menu menu);

    /** Refreshes the header and the sections after their data changed. */
    void reloadSections();

    void onDestroy();
}
