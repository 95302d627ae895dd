/*
 * Option model holding an id and text, plus two colours that default to themed values.
 */
package com.pritelor.library.feature.surveys.view.model

import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

data class SurveyItemOptionViewModel(
    val id: String,
    val text: String,
    val textColor: Int = Theme.getColor(Controller.getContext(), "survey_question_item_text_color", true),
    val indicatorColor: Int = Theme.getColor(Controller.getContext(), "survey_rating_seekbar_indicator_color", true),
)
