/*
 * Reads and writes surveys, their items and their links in an SQLCipher database, and exposes each
 * operation as a Flowable of SurveyResult built with deferCreate. The database arrives from
 * databaseObservable and is kept in a volatile field. Until it arrives, or while it is closed,
 * every operation completes without a value. Reads build SqlQuery objects, map cursor rows to
 * Survey objects inside a transaction and attach active items grouped by survey id through
 * getGroupedSurveyItems. Writes replace surveys, their converted items and their links in one
 * transaction and emit Success only after the commit.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.pritelor.core.util.safeClose
import com.pritelor.library.feature.surveys.data.survey.Link
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyDataSource
import com.pritelor.library.feature.surveys.data.survey.SurveyItem
import com.pritelor.library.feature.surveys.data.survey.SurveyItemTransformer
import com.pritelor.library.feature.surveys.data.survey.SurveyLink
import com.pritelor.library.feature.surveys.data.survey.SurveyResult
import com.pritelor.library.feature.surveys.util.deferCreate
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * surveyItemTransformer converts both ways: fromRaw turns a stored row into a SurveyItem or null,
 * and toRaw turns a SurveyItem, its index and its survey id into a raw item or null.
 */
class LocalDataSource(
    private val databaseObservable: Observable<SQLiteDatabase>,
    private val surveyItemTransformer: SurveyItemTransformer,
) : SurveyDataSource {

    /**
     * Volatile, so a database set on an io thread is seen by whichever thread runs the deferred
     * work; it is null until the first emission.
     */
    @Volatile
    private var database: SQLiteDatabase? = null

    init {
        // Each emission replaces the stored database, and the subscription work runs on the io
        // scheduler rather than the constructing thread.
        databaseObservable.subscribeOn(Schedulers.io()).subscribe {
            database = it
        }
    }

    /**
     * Emits one Success holding all active surveys, filtered by version when one is given, and
     * then completes. An SQLiteException from the survey query is only logged, so the stream
     * completes empty. Other exceptions, including one rethrown by getGroupedSurveyItems, emit
     * Error first.
     */
    override fun getAllSurveys(version: String?): Flowable<SurveyResult> {
        return deferCreate { emitter ->
            val db = database
            try {
                if (db != null && db.isOpen) {
                    // Runs in its own transaction before the survey transaction starts; with no
                    // ids it loads the items of every survey.
                    val nestedRawSurveyItems = db.getGroupedSurveyItems()
                    db.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        try {
                            val surveyCursor = db.query(buildAllSurveysQuery(version))
                            cursor = surveyCursor
                            if (!emitter.isCancelled) {
                                // toList reads the whole cursor before the finally block closes
                                // it.
                                emitter.onNext(SurveyResult.Success(surveyCursor.generateSequence().map { surveyCursor.toSurvey(nestedRawSurveyItems) }.toList()))
                            }
                            // Reached only after the emission; if the query throws first,
                            // endTransaction rolls the read-only transaction back.
                            db.setTransactionSuccessful()
                        } catch (e: SQLiteException) {
                            Log.e(db.toString(), "SQLException:  " + e.message)
                        } finally {
                            db.endTransaction()
                            cursor?.safeClose()
                        }
                    } finally {
                        emitter.onComplete()
                    }
                } else {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                emitter.onNext(SurveyResult.Error(e))
                emitter.onComplete()
            }
        }
    }

    /**
     * Writes surveys, then their items, then the links. replaceOrThrow replaces any existing row
     * that conflicts on a unique key, so saving the same survey twice updates it instead of
     * failing.
     */
    override fun saveSurveys(
        links: List<Link>,
        surveys: List<Survey>
    ): Flowable<SurveyResult> = deferCreate { emitter ->
        val db = database
        try {
            if (db != null && db.isOpen) {
                var saved = false
                db.beginTransaction()
                try {
                    // These sequences are lazy, so each ContentValues is built inside the loop and
                    // therefore inside the transaction.
                    val surveyValues = surveys.asSequence().map { it.toContentValues() }
                    for (values in surveyValues) {
                        db.replaceOrThrow("survey", null, values)
                    }
                    val rawSurveyItemsValues = surveys.asSequence().flatMap { getRawSurveyItems(it) }
                    for (values in rawSurveyItemsValues) {
                        db.replaceOrThrow(SurveyItemTable.TABLE_NAME, null, values)
                    }
                    val linkValues = links.asSequence().map { it.toContentValues() }
                    for (values in linkValues) {
                        db.replaceOrThrow(LinkTable.TABLE_NAME, null, values)
                    }
                    // Success is emitted only once endTransaction has committed the changes.
                    db.setTransactionSuccessful()
                    // Set only when every replace succeeded, so a failed write emits nothing.
                    saved = true
                } catch (e: SQLiteException) {
                    Log.e(db.toString(), "SQLException:  " + e.message)
                } finally {
                    db.endTransaction()
                }
                // Checked after endTransaction, so Success means the changes are committed; after
                // an SQLiteException the transaction rolls back and the stream completes empty.
                if (saved && !emitter.isCancelled) {
                    emitter.onNext(SurveyResult.Success(surveys))
                }
                emitter.onComplete()
            } else {
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // Other exceptions are only logged, so unlike the read methods no Error is emitted
            // here.
            Log.e("SQLiteDatabaseExtension", e.message, e)
            emitter.onComplete()
        }
    }

    /**
     * Runs in two steps: it loads the surveys matching the link with empty item lists, ends that
     * transaction, and then loads the items for just those survey ids.
     */
    override fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult> {
        return deferCreate { emitter ->
            val db = database
            try {
                if (db != null && db.isOpen) {
                    var surveys: List<Survey> = emptyList()
                    db.beginTransaction()
                    var cursor: Cursor? = null
                    try {
                        // The "all" link type uses a query on the survey table alone, without
                        // joining the link table.
                        val query = if ("all" == surveyLink.linkType) {
                            buildAllLinkQuery(surveyLink)
                        } else {
                            buildLinkQuery(surveyLink)
                        }

                        val surveyCursor = db.query(query)
                        cursor = surveyCursor
                        // Items are passed as an empty map here and attached after the transaction
                        // ends.
                        surveys = surveyCursor.generateSequence().map {
                            surveyCursor.toSurvey(
                                emptyMap()
                            )
                        }.toList()
                        db.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        Log.e(db.toString(), "SQLException:  " + e.message)
                        // Rethrown so the outer catch emits Error instead of an empty Success.
                        throw e
                    } finally {
                        db.endTransaction()
                        cursor?.safeClose()
                    }

                    // Skipping the item query when no survey matched avoids building an id filter
                    // with no ids, which would load every survey's items.
                    val results = if (surveys.isNotEmpty()) {
                        val nestedRawSurveyItems = db.getGroupedSurveyItems(surveys.map { it.id })
                        // For example, with surveys A and B where only A has active items [q1,
                        // q2], A gets [q1, q2] and B gets an empty list.
                        SurveyResult.Success(surveys.map { survey -> survey.copy(items = nestedRawSurveyItems[survey.id] ?: emptyList()) })
                    } else {
                        SurveyResult.Success(emptyList())

                    }

                    if (!emitter.isCancelled) {
                        emitter.onNext(results)
                    }
                    emitter.onComplete()
                } else {
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                emitter.onNext(SurveyResult.Error(e))
                emitter.onComplete()
            }
        }
    }

    // Groups active survey items by survey id; items the transformer can't convert are skipped.
    private fun SQLiteDatabase.getGroupedSurveyItems(surveyIds: List<String> = emptyList()): Map<String, List<SurveyItem>> {
        // A failed query is rethrown, so callers see an error rather than surveys with no
        // items.
        var groupedSurveyItems: Map<String, List<SurveyItem>> = emptyMap()
        // Neither caller has a transaction open at this point: getAllSurveys calls this before
        // beginTransaction, and getSurveys calls it after endTransaction.
        beginTransaction()
        var cursor: Cursor? = null
        try {
            val itemCursor = query(buildSurveyItemQuery(surveyIds))
            cursor = itemCursor
            // A LinkedHashMap keeps rows in query order, which is ordered by position within each
            // survey, so every list ends up sorted by position.
            val grouped = LinkedHashMap<String, MutableList<SurveyItem>>()
            for (rawSurveyItem in itemCursor.generateSequence().map { itemCursor.toSurveyItem() }) {
                // The entry is created before conversion, so a survey whose items all fail to
                // convert still maps to an empty list.
                val items = grouped.getOrPut(rawSurveyItem.surveyId) { ArrayList() }
                surveyItemTransformer.fromRaw(rawSurveyItem)?.let { items.add(it) }
            }
            groupedSurveyItems = grouped
            setTransactionSuccessful()
        } catch (e: SQLiteException) {
            Log.e(this.toString(), "SQLException:  " + e.message)
            throw e
        } finally {
            endTransaction()
            cursor?.safeClose()
        }
        return groupedSurveyItems
    }

    /**
     * With version "2" and ids [a, b], the where clause becomes active = ? AND version = ? AND id
     * in (one placeholder per id), with arguments 1, "2", "a", "b".
     */
    private fun buildAllSurveysQuery(
        version: String?,
        surveyIds: List<String> = emptyList()
    ): SqlQuery {
        return SqlQuery.Builder()
            .setTables("survey")
            .setProjection(SurveyTable.PROJECTION)
            .appendWhere("active = ?", 1)
            .apply {
                if (version != null) {
                    appendWhere(" AND version = ?", version)
                }
                if (surveyIds.isNotEmpty()) appendWhere(
                    " AND id in (" + Util.makePlaceholders(surveyIds.size) + ")",
                    *surveyIds.toTypedArray()
                )
            }
            .build()
    }

    /**
     * The ordering by survey id and then position is what gives getGroupedSurveyItems its
     * per-survey order.
     */
    private fun buildSurveyItemQuery(
        surveyIds: List<String> = emptyList()
    ): SqlQuery {
        return SqlQuery.Builder()
            .setTables(SurveyItemTable.TABLE_NAME)
            .setProjection(SurveyItemTable.PROJECTION)
            .appendWhere(SurveyItemTable.ACTIVE + " = ?", 1)
            .orderBy("${SurveyItemTable.SURVEY_ID}, ${SurveyItemTable.POSITION}")
            .apply {
                if (surveyIds.isNotEmpty()) appendWhere(
                    " AND ${SurveyItemTable.SURVEY_ID} in (" + Util.makePlaceholders(surveyIds.size) + ")",
                    *surveyIds.toTypedArray()
                )
            }
            .build()
    }

    /**
     * Uses a LEFT JOIN from survey to the link table. When a linked object is given, the link row
     * must match its type and id and be active. Without one, both object columns must be NULL, so
     * only links that are not tied to an object match.
     */
    private fun buildLinkQuery(surveyLink: SurveyLink): SqlQuery {
        return SqlQuery.Builder()
            .setTables("survey LEFT JOIN ${LinkTable.TABLE_NAME} ON survey.id = ${LinkTable.TABLE_NAME}.${LinkTable.SURVEY_ID}")
            .setProjection(SurveyTable.TABLE_PROJECTION)
            .appendWhere(" survey.active = ? ", 1)
            .appendWhere(" AND visible = ? ", 1)
            .appendWhere(" AND link_type = ? ", surveyLink.linkType)
            .appendWhere(" AND type = ? ", surveyLink.surveyType).apply {
                if (surveyLink.linkParent != null) {
                    appendWhere(" AND link_parent = ? ", surveyLink.linkParent)
                }
                if (surveyLink.linkedObject != null) {
                    appendWhere(" AND ${LinkTable.OBJECT_TYPE} = ? ", surveyLink.linkedObject.type)
                        .appendWhere(" AND ${LinkTable.OBJECT_ID} = ? ", surveyLink.linkedObject.id)
                        .appendWhere(" AND ${LinkTable.TABLE_NAME}.${LinkTable.ACTIVE} = ? ", 1)
                } else {
                    appendWhere(" AND ${LinkTable.OBJECT_TYPE} IS NULL ")
                    appendWhere(" AND ${LinkTable.OBJECT_ID} IS NULL ")
                }
            }
            .build()
    }

    /**
     * Throws IllegalArgumentException for any link type other than "all". getSurveys calls this
     * only for "all", and the query never filters by linked object.
     */
    private fun buildAllLinkQuery(surveyLink: SurveyLink): SqlQuery {
        if ("all" != surveyLink.linkType) throw IllegalArgumentException("Attempting to build a link query for all with type ${surveyLink.linkType}")
        return SqlQuery.Builder()
            .setTables("survey")
            .setProjection(SurveyTable.TABLE_PROJECTION)
            .appendWhere(" active = ? ", 1)
            .appendWhere(" AND visible = ? ", 1)
            .appendWhere(" AND link_type = ? ", surveyLink.linkType)
            .appendWhere(" AND type = ? ", surveyLink.surveyType).apply {
                if (surveyLink.linkParent != null) {
                    appendWhere(" AND link_parent = ? ", surveyLink.linkParent)
                }
            }
            .build()
    }

    /**
     * The index is taken before nulls are dropped. If toRaw returns null for b in [a, b, c], c is
     * still stored with index 2, which leaves a gap at 1.
     */
    private fun getRawSurveyItems(survey: Survey): Sequence<ContentValues> = survey.items.asSequence()
        .mapIndexedNotNull { index: Int, surveyItem: SurveyItem ->
            surveyItemTransformer.toRaw(
                index,
                survey.id,
                surveyItem
            )
        }.map { it.toContentValues() }

}
