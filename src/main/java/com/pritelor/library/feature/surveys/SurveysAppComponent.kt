package com.pritelor.library.feature.surveys

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository
import com.pritelor.library.feature.surveys.data.survey.SurveyDataSource

/**
 * The surveys feature's app-wide parts: the surveys of the schedule database and the attendee's
 * answers, on the device and on the survey service.
 */
interface SurveysAppComponent : AppComponent {
    val answerRepository: AnswerRepository
    val surveyDataSource: SurveyDataSource
}
