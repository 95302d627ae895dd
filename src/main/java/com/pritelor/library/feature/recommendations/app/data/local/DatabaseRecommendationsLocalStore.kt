/*
 * Keeps recommendations in the "recommendations" table of an SQLCipher user database that arrives
 * through an RxJava observable, and offers save, load and clear as suspend functions. Each
 * operation reads the latest database from a volatile field and does nothing when it is null or
 * closed. Failures are logged and the caller gets Unit or the rows gathered so far, with no
 * exception thrown. Saving first deletes rows that match the same source and object types, then
 * writes the new rows. Loading and deleting share one WHERE builder, so all three calls select
 * rows the same way.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Local store backed by whichever database the given observable last emitted.
 */
internal class DatabaseRecommendationsLocalStore(
    private val userDatabaseObservable: Observable<SQLiteDatabase>
) : RecommendationsLocalStore {

    /**
     * Volatile because the io-scheduler subscription writes it while suspend calls read it on
     * other threads. It stays null until the first emission, and any call made before then returns
     * at once with no effect.
     */
    @Volatile
    private var userDatabase: SQLiteDatabase? = null

    /**
     * Keep an instance of the user database.
     */
    init {
        // Each later emission replaces the held database. The subscription is never disposed.
        userDatabaseObservable.subscribeOn(Schedulers.io())
            .subscribe { userDatabase = it }
    }

    /**
     * The delete runs before the write transaction and outside it. If the write fails, the
     * matching rows stay deleted.
     */
    override suspend fun saveRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>,
        recommendations: List<Recommendation>
    ) {
        // Start with clearing any previous recommendations
        clearRecommendations(
            source = source,
            objectTypes = objectTypes
        )

        // Then save them...
        suspendCoroutine<Unit> { continuation ->
            val database = userDatabase
            try {
                if (database != null && database.isOpen) {
                    // Rows are written inside one transaction. A caught SQLiteException skips
                    // setTransactionSuccessful, so endTransaction rolls back every replace in this
                    // batch.
                    database.beginTransaction()
                    try {
                        val writeRecommendations = recommendations.map {
                            it.toContentValues(source = source)
                        }
                        for (recommendation in writeRecommendations) {
                            database.replace("recommendations", null, recommendation)
                        }
                        continuation.resume(Unit)
                        database.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Log.e(database.toString(), "SQLException:  ${e.message}")
                        continuation.resume(Unit)
                    } finally {
                        database.endTransaction()
                    }
                } else {
                    continuation.resume(Unit)
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                continuation.resume(Unit)
            }
        }
    }

    /**
     * The result is in rowid order. If a read fails, the rows collected before the error are still
     * returned.
     */
    override suspend fun getRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation> {
        return suspendCoroutine { continuation ->
            val result = mutableListOf<Recommendation>()
            val database = userDatabase
            try {
                if (database != null && database.isOpen) {
                    database.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        cursor = database.query(
                            sqlQuery = buildQuery(
                                source = source,
                                objectTypes = objectTypes
                            )
                        )
                        // Each step reads from the cursor itself, not from the sequence element,
                        // so the sequence must move the cursor forward to the next row.
                        cursor.generateSequence().forEach {
                            result += cursor.toRecommendation()
                        }
                        database.setTransactionSuccessful()
                    } catch (e: Exception) {
                        Log.e(database.toString(), "SQLException:  ${e.message}")
                    } finally {
                        database.endTransaction()
                        cursor?.safeClose()
                        // Resuming in finally means the caller gets a list on success and on a
                        // caught failure.
                        continuation.resume(result)
                    }
                } else {
                    continuation.resume(result)
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                continuation.resume(result)
            }
        }
    }

    override suspend fun clearRecommendations(
        source: String,
        objectTypes: List<RecommendationObjectType>
    ) {
        suspendCoroutine<Unit> { continuation ->
            val database = userDatabase
            try {
                if (database != null && database.isOpen) {
                    val whereQuery = getWhereClause(
                        source = source,
                        objectTypes = objectTypes
                    )
                    database.delete(
                        "recommendations",
                        whereQuery?.first,
                        whereQuery?.second
                    )
                    continuation.resume(Unit)
                } else {
                    continuation.resume(Unit)
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                continuation.resume(Unit)
            }
        }
    }

    private fun buildQuery(source: String, objectTypes: List<RecommendationObjectType>): SqlQuery {
        val query = SqlQuery.Builder()
            .setTables("recommendations")
            .setProjection(RecommendationTable.PROJECTION)
            .orderBy("rowid")
        // The builder returns a pair on every path, so this block always runs. When both filters
        // are absent, an empty clause with no arguments is appended.
        getWhereClause(source, objectTypes)?.run {
            query.appendWhere(first, *second)
        }
        return query.build()
    }

    /**
     * Get where query to filter recommendations by [source] and [objectTypes]
     */
    private fun getWhereClause(
        source: String,
        objectTypes: List<RecommendationObjectType>
    ): Pair<String, Array<String>>? {
        var query = ""
        val params = mutableListOf<String>()
        // A blank source adds no source filter, so rows from every source match.
        val sourceValue = source.takeUnless { it.isBlank() }
        if (sourceValue != null) {
            query = "source = ?"
            params += sourceValue
        }
        if (objectTypes.isNotEmpty()) {
            if (source.isNotBlank()) {
                query += " AND "
            }
            query += "("
            // Example: source "home" and types (book, null) and (author, "x") give "source = ? AND
            // ((object_type = ?) OR (object_type = ? AND object_subtype = ?))" with params home,
            // book, author, x. A null or blank subtype matches any subtype.
            objectTypes.forEachIndexed { index, objectType ->
                if (index > 0) {
                    query += " OR "
                }
                query += "(object_type = ?"
                params += objectType.type
                objectType.subtype?.takeIf { it.isNotBlank() }?.let {
                    query += " AND object_subtype = ?"
                    params += it
                }
                query += ")"
                // The outer parenthesis closes only after the last type, which keeps the OR group
                // bound together under the AND with source.
                if (index == objectTypes.size - 1) {
                    query += ")"
                }
            }
        }
        return query to params.toTypedArray()
    }

    private fun Recommendation.toContentValues(source: String): ContentValues {
        return ContentValues().apply {
            put("source", source)
            put("object_id", objectId)
            put("object_type", objectType.type)
            // A null subtype is stored as the type itself. So (book, null) reads back as (book,
            // book), not with a null subtype.
            put("object_subtype", objectType.subtype ?: objectType.type)
            put("recommendation_type", recommendationType)
            put("phrase", recommendationPhrase)
            // Ids are stored comma-joined. An empty list is stored as "", which reads back as an
            // empty list, and an id that contains a comma reads back as several
            // ids.
            put("recommendation_ids", recommendationIds.joinToString(","))
        }
    }

    /**
     * Columns are read by position, so indexes 1 to 6 must follow the order of
     * RecommendationTable.PROJECTION used in buildQuery. Index 0 is not read.
     */
    private fun Cursor.toRecommendation(): Recommendation {
        val objectId = getString(1)
        val objectType = getString(2)
        val objectSubtype = getString(3)
        val recommendationType = getString(4)
        val recommendationPhrase = getString(5)
        // A null or empty column becomes an empty list. Otherwise the text is split on commas,
        // which reverses the join in toContentValues.
        val recommendationIds = getString(6)
            ?.takeIf { it.isNotEmpty() }
            ?.split(",")
            .orEmpty()

        return Recommendation(
            objectId = objectId,
            objectType = RecommendationObjectType(
                type = objectType,
                subtype = objectSubtype
            ),
            recommendationType = recommendationType,
            recommendationPhrase = recommendationPhrase,
            recommendationIds = recommendationIds
        )
    }
}
