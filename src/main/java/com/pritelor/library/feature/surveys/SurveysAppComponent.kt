package com.pritelor.library.feature.surveys

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.surveys.data.answer.AnswerRepository

/**
 * The surveys feature's app-wide parts: the attendee's answers, on the device and on the survey service.
 */
interface SurveysAppComponent : AppComponent {
    val answerRepository: AnswerRepository
}
