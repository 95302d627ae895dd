/*
 * An answer with a text value for one survey item, whose answerId may be null.
 */
package com.pritelor.library.feature.surveys.data.answer

data class StringAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String
) : Answer<String>
