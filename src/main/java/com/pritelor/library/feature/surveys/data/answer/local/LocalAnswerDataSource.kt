/*
 * Reads and writes survey answers in an SQLCipher database and returns each result as a Flowable.
 * The database handle arrives asynchronously from the constructor's Observable and is cached in a
 * volatile field. Until it arrives, or while it is closed, every stream completes without
 * emitting. Each public method checks that linked objects are present, then does its work inside
 * one transaction. An answer_set row is keyed by survey id plus linked-object columns, and the
 * answer_survey and answer rows hang off it by answer_set_id. SQLite and state failures become
 * Error items rather than stream errors.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import android.content.ContentValues
import android.database.sqlite.SQLiteException
import com.pritelor.core.util.generateSequence
import com.pritelor.core.util.query
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.AnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.util.asBoolean
import com.pritelor.library.feature.surveys.util.asInt
import com.pritelor.library.feature.surveys.util.deferCreate
import com.pritelor.library.feature.surveys.util.trimIndentNewline
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.SqlQuery
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.zetetic.database.sqlcipher.SQLiteDatabase

internal class LocalAnswerDataSource(
    private val databaseObservable: Observable<SQLiteDatabase>
) : AnswerDataSource {

    @Volatile
    private var database: SQLiteDatabase? = null

    init {
        // The subscription is never disposed, and each later emission replaces the cached handle.
        databaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe { database -> this.database = database }
    }

    /**
     * Emits at most one item and then completes. A survey with no stored answer_survey row yields
     * a fresh unsubmitted SurveyAnswer with no answers.
     */
    override fun getAnswers(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Flowable<AnswerResult> {
        // This check throws when getAnswers is called, before any Flowable exists, rather than
        // through the stream.
        if (linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }
        return deferCreate { subscriber ->
            val database = this.database
            try {
                if (database != null && database.isOpen) {
                    database.beginTransaction()
                    try {
                        val surveyAnswer = SurveyAnswer(surveyId, linkedObjects, false, emptyList())
                        database.query(buildAnswerSurveyQuery(surveyId, linkedObjects)).use { cursor ->
                            val result = when (cursor.count) {
                                // No matching row means nothing is saved yet, so the default built
                                // above is returned.
                                0 -> AnswerResult.Success(listOf(surveyAnswer))
                                1 -> {
                                    cursor.moveToFirst()
                                    // Reads positions 1 and 2 of AnswerSurveyTable.PROJECTION as
                                    // the answer_set id and the submitted flag.
                                    val id = cursor.getString(1)
                                    val isSubmitted = cursor.getInt(2).asBoolean()
                                    // Answer rows that toAnswer maps to null are dropped from the
                                    // list.
                                    val answers = database.query(buildAnswersQuery(id!!)).use { answersCursor ->
                                        answersCursor.generateSequence().mapNotNull { it.toAnswer() }.toList()
                                    }
                                    val reworkedSurveyAnswer = surveyAnswer.copy(
                                        isSubmitted = isSubmitted,
                                        answers = answers
                                    )
                                    AnswerResult.Success(listOf(reworkedSurveyAnswer))
                                }
                                else -> {
                                    // More than one row for the same survey and linked objects is
                                    // reported as an Error item, and the read transaction still
                                    // commits.
                                    illegalStateError("Invalid number of answer_set.id found")
                                }
                            }
                            subscriber.onNext(result)
                        }
                        database.setTransactionSuccessful()
                    } catch (e: SQLiteException) {
                        // After an SQLiteException an Error item is emitted, and the stream then
                        // completes.
                        Log.e(database.toString(), "SQLException:  " + e.message)
                        subscriber.onNext(AnswerResult.Error(IllegalStateException(e.message, e)))
                    } finally {
                        // The transaction is committed only if setTransactionSuccessful ran. After
                        // an SQLiteException it is rolled back.
                        database.endTransaction()
                    }
                    subscriber.onComplete()
                } else {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                // Any other exception, including one from toAnswer, is only logged, and the stream
                // completes with no item.
                Log.e("SQLiteDatabaseExtension", e.message, e)
                subscriber.onComplete()
            }
        }
    }

    /**
     * Ensures an answer_set and answer_survey row exist, then upserts one answer row. It emits one
     * Success or Error item, then completes.
     */
    override fun saveAnswer(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ) : Flowable<SaveAnswerResult> {
        if (linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }
        return deferCreate { subscriber ->
            val database = this.database
            try {
                if (database != null && database.isOpen) {
                    try {
                        // Everything inside runs in one transaction: answer_set creation,
                        // answer_survey creation and the answer write are committed together or
                        // rolled back together.
                        database.beginTransaction()
                        try {
                            // A null id is thrown as IllegalStateException. The finally block ends
                            // the transaction without marking it successful, rolling it back, and
                            // the outer catch emits the Error item.
                            val answerSetId = database.getOrCreateAnswerSetId(surveyId, linkedObjects)
                                ?: throw IllegalStateException("No valid answer_set.id found")
                            // Runs before each answer write so the survey record exists. An
                            // existing record, with its submitted flag, is left as it is.
                            database.createAnswerSurvey(answerSetId)
                            subscriber.onNext(database.saveAnswer(answerSetId, surveyId, linkedObjects, answer))
                            database.setTransactionSuccessful()
                        } catch (e: SQLiteException) {
                            Log.e(database.toString(), "SQLException:  " + e.message)
                            subscriber.onNext(SaveAnswerResult.Error(IllegalStateException(e.message, e)))
                        } finally {
                            database.endTransaction()
                        }
                    } catch (e: IllegalStateException) {
                        subscriber.onNext(SaveAnswerResult.Error(e))
                    } finally {
                        // Runs after either catch, so the stream completes after the Success or
                        // Error item.
                        subscriber.onComplete()
                    }
                } else {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                subscriber.onComplete()
            }
        }
    }

    /**
     * Replaces the answer_survey row and every contained answer in one transaction. It emits the
     * given SurveyAnswer unchanged on success.
     */
    override fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult> {
        val linkedObjects = surveyAnswer.linkedObjects
        if (linkedObjects.isEmpty()) {
            throw IllegalArgumentException("No linked objects provided")
        }
        return deferCreate { subscriber ->
            val database = this.database
            try {
                if (database != null && database.isOpen) {
                    try {
                        database.beginTransaction()
                        try {
                            val answerSetId = database.getOrCreateAnswerSetId(surveyAnswer.surveyId, linkedObjects)
                                ?: throw IllegalStateException("No valid answer_set.id found")
                            val values = surveyAnswer.toContentValues(answerSetId)
                            // replace returns -1 on failure, which becomes an
                            // IllegalStateException and an Error item after rollback.
                            if (database.replace("answer_survey", null, values) > -1) {
                                surveyAnswer.answers.forEach { answerResult ->
                                    val saveAnswerResult = database.saveAnswer(
                                        answerSetId,
                                        surveyAnswer.surveyId,
                                        surveyAnswer.linkedObjects,
                                        answerResult
                                    )
                                    // The first failed answer aborts the loop. Its
                                    // IllegalStateException rolls back the survey row and all
                                    // earlier answers. An Error with a null reason is skipped.
                                    if (saveAnswerResult is SaveAnswerResult.Error) {
                                        saveAnswerResult.reason?.let { throw it }
                                    }
                                }
                            } else {
                                throw IllegalStateException("Error saving SurveyAnswer ${surveyAnswer.surveyId}")
                            }
                            // The Success item goes out before the commit is marked, so a later
                            // failure in endTransaction is only logged by the outer catch.
                            subscriber.onNext(AnswerResult.Success(listOf(surveyAnswer)))
                            database.setTransactionSuccessful()
                        } catch (e: SQLiteException) {
                            Log.e(database.toString(), "SQLException:  " + e.message)
                            subscriber.onNext(AnswerResult.Error(IllegalStateException(e.message, e)))
                        } finally {
                            database.endTransaction()
                        }
                    } catch (e: IllegalStateException) {
                        subscriber.onNext(AnswerResult.Error(e))
                    } finally {
                        subscriber.onComplete()
                    }
                } else {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                Log.e("SQLiteDatabaseExtension", e.message, e)
                subscriber.onComplete()
            }
        }
    }

    /**
     * Selects every answer row of one answer_set. The id is bound as a string argument.
     */
    private fun buildAnswersQuery(answerSetId: String): SqlQuery {
        return SqlQuery.Builder()
            .setTables("answer")
            .setProjection(AnswerTable.PROJECTION)
            .appendWhere(" answer_set_id = ?", answerSetId)
            .build()
    }

    /**
     * Joins answer_survey to its answer_set so rows can be filtered by survey_id and the
     * linked-object columns.
     */
    private fun buildAnswerSurveyQuery(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): SqlQuery {
        return SqlQuery.Builder()
            .setTables(
                """
                answer_survey JOIN answer_set
                ON answer_set_id =
                answer_set.id
                """.trimIndentNewline()
            )
            .setProjection(AnswerSurveyTable.PROJECTION)
            .appendWhere(" survey_id = ? ", surveyId)
            .appendLinkedObjects(linkedObjects)
            .build()
    }

    /**
     * Looks the id up, inserts a row when it is missing, then looks it up again. It returns null
     * only if the insert fails or the new row cannot be found.
     */
    private fun SQLiteDatabase.getOrCreateAnswerSetId(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {
        var answerSetId = getAnswerSetId(surveyId, linkedObjects)
        if (answerSetId == null) {
            val values = ContentValues().apply {
                put("survey_id", surveyId)
                // Each recognised type fills its own column, and later links of the same type
                // overwrite earlier ones. Unknown types are ignored.
                linkedObjects.forEach { linkedObject ->
                    when (linkedObject.type) {
                        "entity" -> put("entity_id", linkedObject.id)
                        "entity_category" -> put("entity_category_id", linkedObject.id)
                        "event" -> put("event_code", linkedObject.id)
                        "session_category" -> put("session_category_id", linkedObject.id)
                        "session" -> put("session_id", linkedObject.id)
                    }
                }
            }
            // insert returns -1 on failure. In that case answerSetId stays null and the caller
            // throws.
            if (insert("answer_set", null, values) > -1) {
                answerSetId = getAnswerSetId(surveyId, linkedObjects)
            }
        }
        return answerSetId
    }

    /**
     * Returns column 0 of the first matching answer_set row as an Int, or null when none matches.
     * Extra matches are ignored.
     */
    private fun SQLiteDatabase.getAnswerSetId(
        surveyId: String,
        linkedObjects: List<LinkedObject>
    ): Int? {
        return SqlQuery.Builder()
            .setTables("answer_set")
            .setProjection(AnswerSetTable.PROJECTION)
            .appendWhere(" survey_id = ? ", surveyId)
            .appendLinkedObjects(linkedObjects)
            .build()
            .let { query(it) }
            .use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getInt(0)
                } else null
            }
    }

    /**
     * CONFLICT_IGNORE makes a repeated call a no-op when the insert conflicts with an existing
     * row, so re-saving an answer never resets submission.
     */
    private fun SQLiteDatabase.createAnswerSurvey(answerSetId: Int) {
        val values = ContentValues().apply {
            put("answer_set_id", answerSetId)
            put("submitted", false.asInt())
        }
        insertWithOnConflict(
            "answer_survey",
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
    }

    /**
     * toContentValues may return null. That is treated like a failed replace (-1) and yields an
     * Error naming the survey item.
     */
    private fun SQLiteDatabase.saveAnswer(
        answerSetId: Int,
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        answer: Answer<*>
    ): SaveAnswerResult {
        val values = answer.toContentValues(answerSetId)
        // replace upserts, so saving the same answer again overwrites the row a conflict finds,
        // instead of adding a duplicate.
        val result = values?.let { replace("answer", null, it) } ?: -1L
        return if (result >= 0) {
            SaveAnswerResult.Success(surveyId, linkedObjects, answer)
        } else {
            SaveAnswerResult.Error(IllegalStateException("Error saving Answer ${answer.surveyItemId}"))
        }
    }

    /**
     * Appends one equality per linked-object column, each starting with AND so it chains after the
     * survey_id clause.
     */
    private fun SqlQuery.Builder.appendLinkedObjects(linkedObjects: List<LinkedObject>): SqlQuery.Builder {
        // These four columns are always constrained, and entity_id is added only when an entity
        // link is given. For example, [session "s1"] gives session_id='s1', event_code='',
        // session_category_id='' and entity_category_id=''.
        val map = mutableMapOf<String, String?>(
            "session_id" to null,
            "event_code" to null,
            "session_category_id" to null,
            "entity_category_id" to null,
        )
        linkedObjects.forEach { linkedObject ->
            when(linkedObject.type) {
                "entity" -> map["entity_id"] = linkedObject.id
                "entity_category" -> map["entity_category_id"] = linkedObject.id
                "event" -> map["event_code"] = linkedObject.id
                "session_category" -> map["session_category_id"] = linkedObject.id
                "session" -> map["session_id"] = linkedObject.id
            }
        }
        // mutableMapOf keeps insertion order, so the four fixed columns come first and entity_id,
        // if set, comes last. Unset columns are bound to an empty string.
        map.forEach { (field, value) ->
            appendWhere(" AND $field = ? ", value ?: "")
        }
        return this
    }

    /**
     * Wraps the message in an IllegalStateException so it can travel as an AnswerResult.Error
     * item.
     */
    private fun illegalStateError(message: String): AnswerResult.Error {
        return AnswerResult.Error(IllegalStateException(message))
    }
}
