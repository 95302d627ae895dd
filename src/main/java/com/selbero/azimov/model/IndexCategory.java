/*
 * Maps a row of the event_type_category table by serial and offers static lookups of names and
 * parents. It also builds a cursor loader that lists categories with counts of their linked event
 * types. The lookups inline the serial into SQL and fall back to defaults when no row is found.
 * The loader assembles one SELECT, optionally prefixed by a synthetic "All" row, and hands it to
 * SqlCursorLoader.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * Class for representing an index category
 */
@SuppressWarnings("WeakerAccess")
public class IndexCategory extends com.selbero.azimov.model.Category {

    /**
     * The name of the SQLite table for the class
     */
    public static final String TABLE_NAME = "event_type_category";

    /**
     * The type of the category
     */
    public static final String TYPE = "index_categories";

    /**
     * Create a IndexCategory for a given serial
     *
     * @param mSerial The serial for the IndexCategory
     */
    public IndexCategory(long mSerial) {
        super(TABLE_NAME, mSerial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getTypeShort() {
        return "etc";
    }

    /**
     * @param serial The serial for a category
     * @return The name for the category with the serial, or an empty string if not found
     */
    public static String getName(long serial) {
        return db_ascii("SELECT name FROM " + TABLE_NAME + " WHERE serial=" + serial, "");
    }

    public static long getParentSerial(long serial) {
        // Returns 0 for a missing row or no parent, and getParentName then answers null.
        return db_long("SELECT parent_ref FROM " + TABLE_NAME + " WHERE serial=" + serial, 0);
    }

    public static String getParentName(long serial) {
        long parentSerial = getParentSerial(serial);
        return (parentSerial != 0) ? getName(parentSerial) : null;
    }

    public static boolean hasCategory() {
        // True when the serial read back is non-empty; an empty table gives false.
        return !TextUtils.isEmpty(Database.getDB().getString("SELECT serial FROM " + TABLE_NAME));
    }

    public static SqlCursorLoader getAllIndexCategoriesCursorLoader(Context context, long topFilterSerial, long parentRef, boolean includeAll, String where) {

        // parentRef -1 selects top-level categories, whose parent_ref is NULL, 0 or ''. Any other
        // value selects the children of that serial.
        String where_parentRef = (parentRef == -1) ? " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')" : " AND cat.parent_ref=" + parentRef;

        // Synthetic "All" row: _id -1, the count of all events, the localized label, no picture
        // and sort order -1. It has the same five columns as the category query, so the UNION
        // lines up.
        String sqlAll = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '"
                + context.getString(R.string.all) + "' as name, '', -1";

        // The "All" row appears only without a top filter (serial 0 or less) and with includeAll.
        // For example, topFilterSerial 3 adds cat.top_filter_ref=3 and omits that row.
        boolean isFilterIndexShown = (topFilterSerial <= 0) && includeAll;

        // Links are joined on the leaf categories in each category's closure, so the count covers
        // event types under its leaves. The DISTINCT variant counts once an event type linked to
        // several leaves. The where argument is appended verbatim and must start with AND.
        String sqlCategories
                = (CONFIG.indexCategoryCountChildrenDistinct()
                ? "SELECT cat.serial AS _id, COUNT(DISTINCT"
                : "SELECT cat.serial AS _id, COUNT(")
                + " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) FROM "
                + TABLE_NAME
                + " AS cat "
                + " LEFT JOIN event_type_event_type_category_links AS links ON "
                + "links.event_type_category IN (SELECT child_ref FROM "
                + TABLE_NAME
                + "_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM "
                + TABLE_NAME
                + "_closure WHERE depth >0))"
                + " WHERE 1"
                + ((topFilterSerial > 0)
                ? " AND (cat.top_filter_ref=" + topFilterSerial + " ) "
                : "")
                + where_parentRef
                + ((where == null) ? "" : where)
                + " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        SqlQuery query = new SqlQuery();
        if (isFilterIndexShown) {
            sqlCategories = sqlAll + " UNION " + sqlCategories;
        }
        query.sqlAppend(sqlCategories);
        return new SqlCursorLoader(context, query);
    }

}
