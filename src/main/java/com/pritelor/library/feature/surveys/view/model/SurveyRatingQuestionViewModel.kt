/*
 * Rating question on a min-to-max scale with end labels, an optional default and increment, and
 * seekbar colors. Each color defaults to a theme lookup through the controller's context, done
 * once when the object is built, so callers can override any single color.
 */
package com.pritelor.library.feature.surveys.view.model

import androidx.annotation.ColorInt
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

/**
 * Binds the answer view model to Int values, matching the integer scale between minValue and
 * maxValue; nothing here checks that minValue is below maxValue or that default lies in range.
 */
data class SurveyRatingQuestionViewModel(
    override val id: String,
    override val title: String,
    override val answer: RatingQuestionAnswerViewModel,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val default: Int? = null,
    val increment: Int? = null,
    @ColorInt val minTextColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_question_min_text_color",
        true
    ),
    @ColorInt val maxTextColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_question_max_text_color",
        true
    ),
    @ColorInt val indicatorColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_seekbar_indicator_color",
        true
    ),
    @ColorInt val trackColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_seekbar_track_color",
        true
    ),
    @ColorInt val seekbarProgressColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_seekbar_progress_color",
        true
    ),
    @ColorInt val tickColor: Int = Theme.getColor(
        Controller.getContext(),
        "survey_rating_tick_tint_color",
        true
    )
) : SurveyQuestionItemViewModel<Int, RatingQuestionAnswerViewModel>
