/*
 * An answer with an integer value for one survey item, whose answerId may be null.
 */
package com.pritelor.library.feature.surveys.data.answer

data class NumberAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int
) : Answer<Int>
