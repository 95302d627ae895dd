/*
 * Exception with a non-null message and a nullable cause, both passed straight to the base
 * Exception.
 */
package com.pritelor.library.feature.surveys.view.error

data class SurveyPresentationException(
    override val message: String,
    override val cause: Throwable?,
) : Exception(message, cause)
