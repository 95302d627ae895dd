package com.pritelor.library.feature.surveys.data.survey

import com.pritelor.library.feature.surveys.data.LinkedObject
import io.reactivex.rxjava3.core.Flowable

/**
 * Which surveys to read: those of [surveyType] linked by [linkType] ("all": to every object of
 * the type), under [linkParent] if given, and about [linkedObject] if given (else those with no
 * link rows).
 */
data class SurveyLink(
    val linkType: String,
    val surveyType: String,
    val linkParent: String?,
    val linkedObject: LinkedObject?,
)

/** A link row: the survey is about the object of [objectType] and [objectId]. */
data class Link(
    val surveyId: String,
    val objectType: String,
    val objectId: String,
    val active: Boolean,
)

sealed class SurveyResult {
    data class Success(val surveys: List<Survey>) : SurveyResult()
    data class Error(val reason: Throwable?) : SurveyResult()
}

/** The surveys kept on the device. */
interface SurveyDataSource {
    fun getAllSurveys(version: String?): Flowable<SurveyResult>
    fun saveSurveys(links: List<Link>, surveys: List<Survey>): Flowable<SurveyResult>
    fun getSurveys(surveyLink: SurveyLink): Flowable<SurveyResult>
}
