/*
 * Builds SQL queries over the action_links table (joined with action_sections for section names)
 * and turns one cursor row into an ActionLink. The constructor reads the columns that
 * getProjection selects, including the access columns only when the cursor has them. Every query
 * appends the fragment from getWhereQuery, which keeps only action types named in ActionType, plus
 * the platform, tablet and landscape filters. The query methods return a Cursor from
 * Database.getDB(), or null when that is null. getLinksCursorLoader wraps the query from
 * getLinksQuery in a SqlCursorLoader.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.EnumSet;
import java.util.Locale;

/**
 * ActionLink data object is used to represent a data row for links section navigation
 */
public class ActionLink {

    /**
     * Action Type enum
     * the possible types of action links
     */
    public enum ActionType {
        /**
         * The constructor upper-cases the action_type column and passes it to valueOf, and
         * getAllowedActionTypes lower-cases these names for the SQL IN list, so a row is found
         * only if its action_type matches one of these names in lower case. For example 'rss' is
         * returned by the queries and read back as RSS; adding a constant widens every query at
         * once.
         */
        RSS,
        YOUTUBE,
        WEBSITE,
        HTML,
        PDF,
        ABOUTUS,
        BANNER,
        SUBGROUP,
        EMAIL,
        UAINBOX,
        AURASMA,
        GROUPME,
        ROW,
        COLUMN,
        BLANK,
        APP_PREFERENCES,
        RATE_THIS_APP,
        TELL_A_FRIEND,
        SEND_FEEDBACK,
        HTMLTILE
    }

    /**
     * Action Link data row serial number
     * This is the unique identifier for the specific data row
     */
    public String serial;

    /**
     * Action Link type / {@link ActionType}
     */
    public ActionType actionType;

    /**
     * Action Link title
     */
    public String title;

    /**
     * Action Link Picture url
     */
    public String pictureUrl;

    /**
     * Action Link value / value to open
     */
    public String actionValue;

    /**
     * Picture Ratio
     */
    public String pictureRatio;

    /**
     * Conditional access restriction
     */
    public String accessRestriction;

    /**
     * Conditional access effect
     */
    public String accessEffect;

    private static final String TAG = "ActionLink";
    /**
     * getProjection selects "serial as _id", so the constructor fills serial from this alias
     * rather than from a column named serial.
     */
    private static final String ID = "_id";
    private static final String TITLE = "title";
    private static final String PICTURE_URL = "picture_url_android";
    private static final String ACTION_TYPE = "action_type";
    private static final String ACTION_VALUE = "action_value";
    private static final String SERIAL = "serial";
    private static final String VISIBLE = "visible";
    private static final String ACCESS_RESTRICTION = "access_restriction";
    private static final String ACCESS_EFFECT = "access_effect";
    private static final String PICTURE_RATIO = "picture_size";

    /**
     * Constructor of the Action Link object
     *
     * @param i_cursor cursor positioned on an action link row
     */
    public ActionLink(Cursor i_cursor) {
        // If any read in this block throws, the fields after it stay null and only a debug line is
        // logged; the object is still built. Causes include a missing column, a null action_type
        // (NullPointerException on toUpperCase) or an unknown type (IllegalArgumentException from
        // valueOf).
        try {
            serial = i_cursor.getString(i_cursor.getColumnIndexOrThrow(ID));
            title = i_cursor.getString(i_cursor.getColumnIndexOrThrow(TITLE));
            pictureUrl = i_cursor.getString(i_cursor.getColumnIndexOrThrow(PICTURE_URL));
            actionType = ActionType.valueOf(i_cursor.getString(i_cursor.getColumnIndexOrThrow(ACTION_TYPE)).toUpperCase(Locale.ROOT));
            actionValue = i_cursor.getString(i_cursor.getColumnIndexOrThrow(ACTION_VALUE));
            pictureRatio = i_cursor.getString(i_cursor.getColumnIndexOrThrow(PICTURE_RATIO));
        } catch (Exception e) {
            Log.d(TAG, "Error in ActionLink constructor");
        }
        // getColumnIndex returns -1 for an absent column, and both columns must be present.
        // Cursors built from the base projection therefore leave accessRestriction and
        // accessEffect null.
        if (i_cursor.getColumnIndex(ACCESS_RESTRICTION) != -1 &&
                i_cursor.getColumnIndex(ACCESS_EFFECT) != -1) {
            accessRestriction = i_cursor.getString(i_cursor.getColumnIndexOrThrow(ACCESS_RESTRICTION));
            accessEffect = i_cursor.getString(i_cursor.getColumnIndexOrThrow(ACCESS_EFFECT));
        }
    }

    /**
     * Get action sections cursor by the parent id and navigation page id
     */
    public static Cursor getSectionsCursor(String i_parent_ref, String i_navigationPageId, boolean isTablet, boolean isLandscape) {

        // Lists the distinct sections used by the links under one parent. The LEFT JOIN keeps a
        // section reference even when action_sections has no matching row, in which case name is
        // null.
        SqlQuery l_sqlQuery = new SqlQuery();
        l_sqlQuery.sqlAppend("SELECT DISTINCT action_sections_ref, name");
        l_sqlQuery.sqlAppend(" FROM action_links a");
        l_sqlQuery.sqlAppend(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
        l_sqlQuery.sqlAppend(" WHERE parent_ref = ? ");
        l_sqlQuery.sqlArgsAppend(i_parent_ref);
        // A page id of "-1" means any navigation page, so the page condition and its argument are
        // left out together, which keeps the ? placeholders and the arguments aligned.
        if (!TextUtils.equals(i_navigationPageId, "-1")) {
            l_sqlQuery.sqlAppend(" AND navigation_page_ref = ?");
            l_sqlQuery.sqlArgsAppend(i_navigationPageId);
        }
        // Links that belong to no section are dropped here, so only real section refs are listed.
        l_sqlQuery.sqlAppend(" AND action_sections_ref IS NOT NULL");
        l_sqlQuery.sqlAppend(getWhereQuery(getAllowedActionTypes(), isTablet, isLandscape));
        l_sqlQuery.sqlAppend(" ORDER BY s.sort_order, s.serial");
        SqliteDB db = Database.getDB();
        return (db != null) ? db.query(l_sqlQuery) : null;
    }


    /**
     * Get action link cursor by the parent id
     */
    public static Cursor getChildrenCursor(Context c, String i_parent_ref, boolean isTablet, boolean isLandscape) {
        final String actionTypes = getAllowedActionTypes();
        final String what[] = {
                i_parent_ref
        };

        // parent_ref is the only placeholder, bound from what, so getWhereQuery must add no
        // placeholders of its own.
        String querySelectSection = "SELECT " + getProjection().columnsSql()
                + " FROM " + "action_links"
                + " WHERE parent_ref" + " = ?"
                + getWhereQuery(actionTypes, isTablet, isLandscape)
                + " ORDER BY sort_order, serial";
        SqliteDB db = Database.getDB();

        return (db != null) ? db.query(querySelectSection, what) : null;
    }


    /**
     * Get the distinct action types of the links on a navigation page
     *
     * @param parentId navigation page id
     * @return Cursor of the distinct action types
     */
    public static Cursor getActionTypeCursor(String parentId, boolean isTablet, boolean isLandscape) {
        final String actionTypes = getAllowedActionTypes();
        final SqlQuery.Builder qb = new SqlQuery.Builder();
        qb.setTables("action_links");
        qb.setDistinct(true);
        qb.setProjection(new String[]{ACTION_TYPE});
        // The parentId argument is matched against navigation_page_ref, not parent_ref.
        qb.appendWhere("navigation_page_ref = ?", parentId);
        qb.appendWhere(getWhereQuery(actionTypes, isTablet, isLandscape));
        SqliteDB db = Database.getDB();
        return (db != null) ? db.query(qb.build()) : null;
    }

    /**
     * Return the Action Links Projection
     * Adapt the select statement base on existence of the conditional access fields
     */
    private static Projection getProjection() {
        // Base select list, used when the access columns are absent or the probe fails.
        Projection projection = new Projection("serial as " + ID, TITLE, PICTURE_URL, ACTION_TYPE, ACTION_VALUE, PICTURE_RATIO);
        Cursor cursor = null;
        try {
            // Check if the table has conditional access fields
            SqliteDB db = Database.getDB();
            if (db != null) {
                // The full-table query is run only to inspect its column names; the finally block
                // closes the cursor.
                cursor = db.query("SELECT * FROM action_links");
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. A
            // table without the access columns therefore reaches the generic catch, and the base
            // projection is kept.
            if (cursor != null && cursor.getColumnIndexOrThrow(ACCESS_RESTRICTION) != -1 && cursor.getColumnIndexOrThrow(ACCESS_EFFECT) != -1) {
                // visible is added only when both access columns also exist, so a table that has
                // visible but no access columns still gets the base projection.
                if (cursor.getColumnIndex(VISIBLE) != -1) {
                    projection = new Projection("serial as " + ID, TITLE, PICTURE_URL, ACTION_TYPE, ACTION_VALUE, PICTURE_RATIO, ACCESS_RESTRICTION, ACCESS_EFFECT, VISIBLE);
                } else {
                    projection = new Projection("serial as " + ID, TITLE, PICTURE_URL, ACTION_TYPE, ACTION_VALUE, PICTURE_RATIO, ACCESS_RESTRICTION, ACCESS_EFFECT);

                }
            }
        } catch (SQLiteException fne) {
            Log.d(TAG, "getProjection" + fne.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Error in getProjection");
        } finally {
            DatabaseUtil.closeCursor(cursor);
        }
        return projection;
    }

    /**
     * Get action link loader by the section id, parent id and navigation page id
     */
    public static SqlCursorLoader getLinksCursorLoader(Context context, String navigationId, String parentId, String navigationPageId, boolean isTablet, boolean isLandscape) {
        SqlQuery sqlQuery = getLinksQuery(navigationId, parentId, navigationPageId, isTablet, isLandscape);
        // The loader runs the query from getLinksQuery against the underlying SQLite database of
        // Database.getDB().
        return new SqlCursorLoader(context, sqlQuery, Database.getDB().getSQLiteDatabase());

    }

    /**
     * Each condition treats a NULL column as "any", and navigation_page_ref 0 also matches every
     * page. The three arguments are appended in the same order as their placeholders: section,
     * parent, page.
     */
    private static SqlQuery getLinksQuery(String sectionId, String parentId, String navigationPageId, boolean isTablet, boolean isLandscape) {
        SqlQuery query = new SqlQuery();
        query.sqlAppend("SELECT ");
        query.sqlAppend(getProjection().columnsSql());
        query.sqlAppend(" FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
        query.sqlArgsAppend(sectionId);
        // getProjection runs again here and probes the table a second time. The visible filter is
        // added only when that column is in the select list, so the query never names a column the
        // table lacks.
        if (getProjection().columnsSql().contains(VISIBLE)) {
            query.sqlAppend(" AND (visible IS NULL OR visible = 1)");
        }
        query.sqlAppend(" AND (parent_ref IS NULL OR parent_ref = ?)");
        query.sqlArgsAppend(parentId);
        query.sqlAppend(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
        query.sqlArgsAppend(navigationPageId);
        query.sqlAppend(getWhereQuery(getAllowedActionTypes(), isTablet, isLandscape));
        query.sqlAppend(" ORDER BY sort_order, serial");
        return query;
    }

    /**
     * The fragment begins with " AND " and must follow an existing WHERE condition. With isTablet
     * true and isLandscape false it requires tablet '1' and landscape '0'. A row whose tablet or
     * landscape column is NULL or '' passes either way.
     */
    private static String getWhereQuery(String actionTypes, boolean isTablet, boolean isLandscape) {
        StringBuilder query = new StringBuilder();
        query.append(" AND ").append(ACTION_TYPE).append(" IN (").append(actionTypes).append(")");
        query.append(" AND (platform = 'android' OR platform = 'all' OR platform IS NULL OR platform = '')");
        query.append(" AND (tablet = '").append(isTablet ? "1" : "0").append("' OR tablet IS NULL OR tablet = '')");
        query.append(" AND (landscape = '").append(isLandscape ? "1" : "0").append("' OR landscape IS NULL OR landscape = '')");
        return query.toString();
    }

    /**
     * EnumSet.allOf iterates in declaration order, so the result is
     * "'rss','youtube',...,'htmltile'". A comma is written before every name except the first,
     * which is detected by the builder still being empty.
     */
    private static String getAllowedActionTypes() {
        StringBuilder builder = new StringBuilder();
        for (ActionType value : EnumSet.allOf(ActionType.class)) {
            if (!builder.toString().equals("")) {
                builder.append(",");
            }
            builder.append("'").append(value.name().toLowerCase(Locale.ROOT)).append("'");
        }
        return builder.toString();
    }

}
