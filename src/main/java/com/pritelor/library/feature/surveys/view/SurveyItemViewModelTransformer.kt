/*
 * Maps between storage models and the screen's rows. transform builds a survey's rows from its
 * items and its stored answers, matched by question id, and withAnswer puts a newly given answer
 * into its row. toAnswer and toLinkedObjects turn what a row emits back into what the answer
 * repository stores. A row and an answer match only when survey, question and linked objects all
 * agree, so answers about different objects never mix.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.library.feature.surveys.SurveysConfig
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.Answer
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import com.pritelor.library.feature.surveys.data.answer.SurveyAnswer
import com.pritelor.library.feature.surveys.data.survey.RatingQuestionItem
import com.pritelor.library.feature.surveys.data.survey.SingleSelectQuestionItem
import com.pritelor.library.feature.surveys.data.survey.Survey
import com.pritelor.library.feature.surveys.data.survey.SurveyItemOption
import com.pritelor.library.feature.surveys.data.survey.TextQuestionItem
import com.pritelor.library.feature.surveys.data.survey.TrueFalseQuestionItem
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.RatingQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.TrueFalseQuestionAnswerViewModel

/**
 * The rows of a survey with the attendee's answers: its title, one row per question it knows, and
 * its submit button ("update" once the answers were sent); answers between rows and storage.
 */
class SurveyItemViewModelTransformer(private val config: SurveysConfig) {

    fun transform(survey: Survey, surveyAnswer: SurveyAnswer): List<SurveyItemViewModel> {
        // Every row of the survey carries the answer set's linked objects, so a later save or
        // submit goes to the same set.
        val linked = surveyAnswer.linkedObjects.map { LinkedObjectViewModel(it.type, it.id) }
        // If several answers share a surveyItemId, associateBy keeps the last.
        val answers = surveyAnswer.answers.associateBy { it.surveyItemId }
        // Items of an unlisted kind are left out. A stored value of the wrong type, such as a
        // number under a text question, reads as no value because of the safe casts.
        val questions = survey.items.mapNotNull { item ->
            when (item) {
                is TextQuestionItem -> SurveyTextQuestionViewModel(
                    item.id, item.title,
                    TextQuestionAnswerViewModel(survey.id, linked, item.id, answers[item.id]?.answerId, answers[item.id]?.value as? String)
                )
                is SingleSelectQuestionItem -> SurveySingleSelectQuestionViewModel(
                    item.id, item.title, item.options.map { it.toViewModel() },
                    SingleSelectQuestionAnswerViewModel(survey.id, linked, item.id, answers[item.id]?.answerId, answers[item.id]?.value as? String)
                )
                is TrueFalseQuestionItem -> SurveyTrueFalseQuestionViewModel(
                    item.id, item.title, item.options.map { it.toViewModel() },
                    TrueFalseQuestionAnswerViewModel(survey.id, linked, item.id, answers[item.id]?.answerId, answers[item.id]?.value as? String)
                )
                is RatingQuestionItem -> SurveyRatingQuestionViewModel(
                    item.id, item.title,
                    RatingQuestionAnswerViewModel(survey.id, linked, item.id, answers[item.id]?.answerId, answers[item.id]?.value as? Int),
                    item.minValue, item.minText, item.maxValue, item.maxText, item.default, item.increment
                )
                else -> null
            }
        }
        // isSubmitted chooses both the button title and the submit row's submitted flag.
        val submitTitle = if (surveyAnswer.isSubmitted) config.updateButtonTitle() else config.submitButtonTitle()
        // Rows come in this order: the title, then the questions in item order, then the submit
        // row. A survey without known questions still gives two rows.
        return listOf(SurveyTitleViewModel(survey.title)) + questions +
            SurveySubmitViewModel(survey.id, linked, submitTitle, surveyAnswer.isSubmitted)
    }

    /** The row with [answer] if it is that row's question's answer, else the row unchanged. */
    fun withAnswer(item: SurveyItemViewModel, answer: AnswerViewModel<*>): SurveyItemViewModel = when {
        // Each branch needs the row and the answer to be of the same kind, so an answer never
        // lands on a row of another kind even when the ids match.
        item is SurveyTextQuestionViewModel && answer is TextQuestionAnswerViewModel && item.answer.isSameQuestion(answer) -> item.copy(answer = answer)
        item is SurveySingleSelectQuestionViewModel && answer is SingleSelectQuestionAnswerViewModel && item.answer.isSameQuestion(answer) -> item.copy(answer = answer)
        item is SurveyTrueFalseQuestionViewModel && answer is TrueFalseQuestionAnswerViewModel && item.answer.isSameQuestion(answer) -> item.copy(answer = answer)
        item is SurveyRatingQuestionViewModel && answer is RatingQuestionAnswerViewModel && item.answer.isSameQuestion(answer) -> item.copy(answer = answer)
        else -> item
    }

    /** The answer as it is stored; none while the question has no value. */
    fun toAnswer(answer: AnswerViewModel<*>): Answer<*>? = when (val value = answer.value) {
        is Int -> NumberAnswer(answer.surveyItemId, answer.answerId, value)
        is String -> StringAnswer(answer.surveyItemId, answer.answerId, value)
        else -> null
    }

    /**
     * Keeps each type and id in the same order.
     */
    fun toLinkedObjects(linkedObjects: List<LinkedObjectViewModel>): List<LinkedObject> =
        linkedObjects.map { LinkedObject(it.type, it.id) }

    /**
     * linkedObjects uses list equality, element by element in order, so the same objects in
     * another order count as a different set.
     */
    private fun AnswerViewModel<*>.isSameQuestion(other: AnswerViewModel<*>) =
        surveyId == other.surveyId && surveyItemId == other.surveyItemId && linkedObjects == other.linkedObjects

    private fun SurveyItemOption.toViewModel() = SurveyItemOptionViewModel(id, text)
}
