package com.pritelor.library.feature.surveys.data.answer.remote

import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import io.reactivex.rxjava3.core.Flowable

/**
 * The survey service's copy of the attendee's answers.
 */
interface AnswerRemoteDataSource {
    /** The answers changed since [version] (all of them when null). */
    fun getAnswers(version: String?): Flowable<AnswerRemoteSurveyResult>

    /** Submits the answers; the result carries the answers the service now holds. */
    fun submitAnswers(surveyAnswers: List<SurveyAnswer>, version: String?): Flowable<AnswerRemoteSurveyResult>
}

sealed class AnswerRemoteSurveyResult {
    data class Success(val surveys: List<SurveyAnswer>, val version: String) : AnswerRemoteSurveyResult()
    data class Error(val reason: Throwable?) : AnswerRemoteSurveyResult()
}
