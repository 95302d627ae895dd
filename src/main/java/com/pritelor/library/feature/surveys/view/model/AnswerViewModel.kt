package com.pritelor.library.feature.surveys.view.model

/**
 * The answer a question's row holds: which survey item of which survey about which linked objects,
 * the chosen option ([answerId]) if any, and the value; a null value means not answered yet.
 */
interface AnswerViewModel<T> {
    val surveyId: String
    val linkedObjects: List<LinkedObjectViewModel>
    val surveyItemId: String
    val answerId: String?
    val value: T?
}
