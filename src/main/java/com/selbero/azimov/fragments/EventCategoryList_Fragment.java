package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;

import com.pritelor.library.feature.schedule.view.SessionsFragment;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The session (event) categories; a leaf opens the session list (/sessions) of that category.
 */
public class EventCategoryList_Fragment extends AbsCategoryList_F {

    static final String TABLE_NAME = "event_category";

    @Override
    protected SqlCursorLoader getCursorLoader(long topFilterSerial, long parentSerial, String typeSerial, boolean getThemesOf) {
        // Same columns as the index categories: _id, count, name, picture_url, sort order.
        final SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT cat.serial AS _id, COUNT(DISTINCT links.event), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)"
                + " FROM event_category AS cat"
                + " LEFT JOIN event_event_category_links AS links ON links.event_category IN"
                + " (SELECT child_ref FROM event_category_closure WHERE parent_ref = cat.serial)"
                + " WHERE 1");
        if (parentSerial == -1) {
            query.sqlAppend(" AND (cat.parent_ref IS NULL OR cat.parent_ref = 0 OR cat.parent_ref = '')");
        } else {
            query.sqlAppend(" AND cat.parent_ref = ?");
            query.sqlArgsAppend(String.valueOf(parentSerial));
        }
        if (topFilterSerial > 0) {
            query.sqlAppend(" AND cat.top_filter_ref = ?");
            query.sqlArgsAppend(String.valueOf(topFilterSerial));
        }
        query.sqlAppend(" GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC");
        return new SqlCursorLoader(getApplicationContext(), query);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Class getCategoryListClass() {
        return EventCategoryList_Fragment.class;
    }

    @Override
    protected Class getListClass() {
        return SessionsFragment.class;
    }

    @Override
    protected Drawable getDefaultIcon() {
        return Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.megaphone).build();
    }
}
