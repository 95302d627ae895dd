/*
 * Survey question contract: an id, a themed title color and a typed answer.
 */
package com.pritelor.library.feature.surveys.view.model

import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme

interface SurveyQuestionItemViewModel<R, T : AnswerViewModel<out R>> : SurveyItemViewModel {
    val id: String

    /**
     * A getter, so the theme is queried on each read.
     */
    val titleTextColor: Int
        get() = Theme.getColor(Controller.getContext(), "survey_text_title_item_color", true)

    val answer: T
}
