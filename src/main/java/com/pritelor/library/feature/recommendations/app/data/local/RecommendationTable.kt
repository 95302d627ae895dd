/*
 * Gives the user database its name, version and create statement for the recommendations cache
 * through UserSqlTable.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import com.selbero.azimov.model.userData.UserSqlTable

/**
 * The recommendations cache table of the user database.
 */
object RecommendationTable : UserSqlTable {
    private const val VERSION = 1
    const val TABLE_NAME = "recommendations"

    /**
     * Read by position in DatabaseRecommendationsLocalStore: source first, then the six fields.
     */
    @JvmField
    val PROJECTION = arrayOf(
        "source",
        "object_id",
        "object_type",
        "object_subtype",
        "recommendation_type",
        "phrase",
        "recommendation_ids"
    )

    /**
     * IF NOT EXISTS lets the statement run again on an existing database without an error. The
     * primary key spans five columns, so two rows clash only when source, object, type, subtype
     * and recommendation type are all equal. object_subtype is NOT NULL, so a missing subtype has
     * to be stored as a non-null value.
     */
    private val CREATE_SQL = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
        "source TEXT NOT NULL, object_id TEXT NOT NULL, object_type TEXT NOT NULL, " +
        "object_subtype TEXT NOT NULL, recommendation_type TEXT NOT NULL, phrase TEXT, " +
        "recommendation_ids TEXT, " +
        "PRIMARY KEY(source, object_id, object_type, object_subtype, recommendation_type))"

    override val tableName get() = TABLE_NAME
    override val tableVersion get() = VERSION
    override fun createTableSql() = CREATE_SQL
    /**
     * Null means that no upgrade statements are given for any older version.
     */
    override fun updateTableSql(oldVersion: Int): List<String>? = null
}
