package com.pritelor.library.feature.surveys.view.model

import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

/**
 * A view model for rendering survey title items.
 * @property title The title of the item to be rendered.
 */
internal data class SurveyTitleViewModel (
    override val title: String,
    val titleTextColor: Int = Theme.getColor(Controller.getContext(), "survey_title_item_text_color", true)
) : SurveyItemViewModel
