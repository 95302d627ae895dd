package com.pritelor.library.feature.surveys.domain.submit

/**
 * How a survey's answers are sent: the submit button's title and whether they were sent already.
 */
data class SubmitDTO(
    val title: String,
    val submitted: Boolean,
)
