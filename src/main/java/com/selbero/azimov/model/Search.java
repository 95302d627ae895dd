package com.selbero.azimov.model;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pritelor.library.feature.schedule.data.local.EventTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The text search over the sessions (event table): every word of the search must occur in the
 * session's name or subtitle; sessions whose name holds more of the words come first. The words
 * are bound as arguments, in the order {@link #getSQLParams(String)} gives them.
 */
public final class Search {

    private Search() {
    }

    /** The session columns the schedule reads (with the type name when the type tables exist). */
    public static String getExtraSelectEvent(boolean typesTableExists) {
        String columns = TextUtils.join(", ", EventTable.AllEvents.PROJECTION);
        return typesTableExists ? columns + ", type.name AS type_name" : columns;
    }

    /** The joins to the session types when the type tables exist. */
    public static String getExtraJoinEvent(String categoryId, boolean typesTableExists) {
        if (!typesTableExists) return "";
        return " LEFT JOIN type_event_links ON type_event_links.event_id = event.serial"
                + " LEFT JOIN type ON type.id = type_event_links.type_id";
    }

    /** Keeps the sessions of the included types (all types when none are given). */
    public static String getExtraWhereEvent(String categoryId, String[] includedTypes, boolean typesTableExists) {
        if (!typesTableExists || includedTypes == null || includedTypes.length == 0) return "";
        List<String> types = new ArrayList<>();
        for (String type : includedTypes) types.add(DatabaseUtils.sqlEscapeString(type));
        return " AND type.name IN (" + TextUtils.join(", ", types) + ")";
    }

    /** Every word in the name or the subtitle (two arguments a word). */
    public static String getQueryLike(String[] words) {
        List<String> parts = new ArrayList<>();
        for (String ignored : words) parts.add("(event.name LIKE ? OR event.subtitle LIKE ?)");
        return parts.isEmpty() ? "1" : "(" + TextUtils.join(" AND ", parts) + ")";
    }

    /** The number of words in the name (one argument a word). */
    public static String getQueryOr(String[] words) {
        List<String> parts = new ArrayList<>();
        for (String ignored : words) parts.add("(event.name LIKE ?)");
        return parts.isEmpty() ? "0" : "(" + TextUtils.join(" + ", parts) + ")";
    }

    /** The arguments of {@link #getQueryOr} then of {@link #getQueryLike}, for the words of the search. */
    public static String[] getSQLParams(String search) {
        String[] words = search.split(" ");
        List<String> params = new ArrayList<>();
        for (String word : words) params.add("%" + word + "%");
        for (String word : words) {
            params.add("%" + word + "%");
            params.add("%" + word + "%");
        }
        return params.toArray(new String[0]);
    }

    /** The search query over table: projection (ending with a comma), the rank, joins, filters. */
    public static String getSQLString(String table, String projection, String join, String where, String orderBy,
                                      String queryLike, String queryOr, String groupBy) {
        return "SELECT " + projection + " " + queryOr + " AS search_rank FROM " + table + " " + join
                + " WHERE " + queryLike + " " + where + groupBy
                + " ORDER BY search_rank DESC" + (TextUtils.isEmpty(orderBy) ? "" : ", " + orderBy);
    }
}
