/*
 * The outcome of saving one local answer. Success carries the survey id, linked objects and
 * answer, and Error carries a cause that may be null.
 */
package com.pritelor.library.feature.surveys.data.answer

import com.pritelor.library.feature.surveys.data.LinkedObject

sealed class SaveAnswerResult {
    data class Success(
        val surveyId: String,
        val linkedObjects: List<LinkedObject>,
        val answer: Answer<*>
    ) : SaveAnswerResult()

    data class Error(
        val reason: Throwable?
    ) : SaveAnswerResult()
}
