/*
 * Supplies the index-category table, loader, nested list class, leaf list class and default icon
 * to the category-list base, so the same list machinery shows index categories and hands leaves to
 * IndexList_Fragment.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.R;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.SqlCursorLoader;

/**
 * The index (event type) categories; a leaf opens the index list of that category.
 */
public class IndexCategoryList_Fragment extends AbsCategoryList_F {

    @Override
    protected SqlCursorLoader getCursorLoader(long topFilterSerial, long parentSerial, String typeSerial, boolean getThemesOf) {
        // Only topFilterSerial and parentSerial are passed on; typeSerial and getThemesOf are
        // ignored here, and the loader always gets false and null for its last two arguments.
        return IndexCategory.getAllIndexCategoriesCursorLoader(getApplicationContext(), topFilterSerial, parentSerial, false, null);
    }

    @Override
    protected String getTableName() {
        return IndexCategory.TABLE_NAME;
    }

    @Override
    protected Class getCategoryListClass() {
        return IndexCategoryList_Fragment.class;
    }

    @Override
    protected Class getListClass() {
        return IndexList_Fragment.class;
    }

    @Override
    protected Drawable getDefaultIcon() {
        // The default icon is the megaphone drawable, built through Theme.DrawableBuilder from the
        // application context.
        return Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.megaphone).build();
    }
}
