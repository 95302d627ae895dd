package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject
import io.reactivex.rxjava3.core.Flowable

/**
 * The answer to one survey item; [answerId] is the chosen option, if any.
 */
interface Answer<T> {
    val surveyItemId: String
    val answerId: String?
    val value: T
}

/**
 * The answers of one survey about the given linked objects, and whether they were submitted.
 */
data class SurveyAnswer(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val isSubmitted: Boolean,
    val answers: List<Answer<*>>,
)

sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswer>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}

/**
 * Answers kept on the device.
 */
interface AnswerDataSource {
    fun getAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
    fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SaveAnswerResult>
    fun saveSurveyAnswer(surveyAnswer: SurveyAnswer): Flowable<AnswerResult>
}

/**
 * Answers of the attendee, on the device and on the survey service.
 */
interface AnswerRepository {
    fun getLocalAnswers(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult>
    fun getRemoteAnswers(): Flowable<AnswerResult>
    fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SaveAnswerResult>
    fun submitAnswers(surveyAnswers: List<SurveyAnswer>): Flowable<AnswerResult>
}
