/*
 * Builds a detail screen's sections for the object of the fragment's Nav. createSections must run
 * before getSections or getHeaderSection return anything. It reads the details display rows of the
 * object's type and asks the component's factory for one section per row, in cursor order.
 * reloadSections refreshes the header and then each section, and onDestroy drops them all.
 * Building, copying and clearing the sections are synchronized on the instance.
 */
package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.Controller;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the sections of a detail screen for the object of the screen's Nav: one section per row
 * of the object's details display type (the header row gives the header), made by the
 * component's section factory.
 */
public class DetailsControllerImpl implements DetailsController {

    protected final DetailsView mView;
    protected final DetailScreenComponent mComponent;
    protected final Context mContext;
    protected final DataObject mDataObject;

    private DetailsSection mHeaderSection;
    private final List<DetailsSection> mSections = new ArrayList<>();

    public DetailsControllerImpl(DetailsView view, DetailScreenComponent component) {
        mView = view;
        mComponent = component;
        // The fragment may already be gone; the context then falls back to Controller's, and with
        // no Nav the object is null, so createSections builds nothing.
        Fragment fragment = view.getFragment().get();
        Context context = fragment != null ? fragment.getContext() : null;
        mContext = context != null ? context : Controller.getContext();
        Nav nav = fragment instanceof AzimovFragment ? ((AzimovFragment) fragment).getNav() : null;
        mDataObject = nav != null ? nav.obj() : null;
    }

    protected DetailsSectionFactory getDetailsSectionFactory() {
        return mComponent.getDetailsSectionFactory(mDataObject, mView);
    }

    protected FragmentActivity getActivity() {
        Fragment fragment = mView.getFragment().get();
        return fragment != null ? fragment.getActivity() : null;
    }

    @Override
    public synchronized void createSections() {
        // Clearing first makes a repeated call rebuild the sections instead of appending
        // duplicates.
        mSections.clear();
        mHeaderSection = null;
        // With no object there are no sections and no header, so getHeaderSection returns null.
        if (mDataObject == null) {
            return;
        }
        DetailsSectionFactory factory = getDetailsSectionFactory();
        // Try-with-resources closes the cursor; a null cursor simply skips the loop.
        try (Cursor cursor = DetailsDisplay.getDetailsDisplaysCursor(getDetailsType())) {
            while (cursor != null && cursor.moveToNext()) {
                DetailsSection section = factory.createSection(cursor);
                // Rows the factory cannot turn into a section are skipped.
                if (section == null) {
                    continue;
                }
                // The first header row gives the header; the header is not one of the sections.
                if (mHeaderSection == null && DetailsSectionFactory.STYLE_HEADER.equals(
                        cursor.getString(cursor.getColumnIndexOrThrow("style")))) {
                    // For rows header, header, text: the first header row becomes the header, and
                    // the second goes into the list as an ordinary section.
                    mHeaderSection = section;
                } else {
                    mSections.add(section);
                }
            }
        }
        // Every detail screen has a header, the type's details display rows naming one or not.
        if (mHeaderSection == null) {
            mHeaderSection = factory.createHeaderSection(null);
        }
    }

    @Override
    public String getDetailsType() {
        // Null when there is no object, which also leaves createSections without rows.
        return mDataObject != null ? mDataObject.getDetailsDisplayType() : null;
    }

    @Override
    public synchronized List<DetailsSection> getSections() {
        // The copy is taken under the lock, so callers can iterate it while createSections or
        // onDestroy clear the list.
        return Collections.unmodifiableList(new ArrayList<>(mSections));
    }

    @Override
    public DetailsSection getHeaderSection() {
        return mHeaderSection;
    }

    @Override
    public DataObject getDataObject() {
        return mDataObject;
    }

    /**
     * The sections add no menu items; screens of particular objects may add theirs.
     */
    @Override
    public void createMenu(Menu menu) {
    }

    @Override
    public void reloadSections() {
        if (mHeaderSection != null) {
            mHeaderSection.onRefresh();
        }
        // Iterates the copy from getSections, so a rebuild running at the same time cannot disturb
        // this loop.
        for (DetailsSection section : getSections()) {
            section.onRefresh();
        }
    }

    @Override
    public synchronized void onDestroy() {
        // After this, getSections is empty and getHeaderSection is null until createSections runs
        // again.
        mSections.clear();
        mHeaderSection = null;
    }
}
