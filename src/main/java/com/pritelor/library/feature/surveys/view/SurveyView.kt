package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import io.reactivex.rxjava3.core.Observable

/**
 * The survey screen as its presenter sees it: what the attendee asks for, and the state to show.
 */
interface SurveyView {
    /** The surveys about this object are to be (re)loaded. */
    fun getLoadingIntent(): Observable<LinkedObjectViewModel>

    /** Sign-in failed or was cancelled: the sign-in prompt is to be shown again. */
    fun getLoginIntent(): Observable<Boolean>

    /** An answer the attendee gave. */
    fun getAnswerIntent(): Observable<AnswerViewModel<*>>

    /** A survey's answers are to be sent. */
    fun getSubmitIntent(): Observable<SurveySubmitViewModel>

    fun render(viewState: SurveyViewState)
}
