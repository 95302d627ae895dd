/*
 * Shows a single-select survey question as a radio group that is rebuilt on every bind, and turns
 * the user's later choices into answer updates. onBind stores the current answer and makes one
 * radio button per option, with the option object kept in the button's tag. It checks the button
 * whose option id equals the stored answer value, then returns a stream of checked-id changes
 * mapped back to option ids. onChanged replaces the stored answer, so later emissions copy the
 * newest answer rather than the one seen at bind time.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SingleSelectQuestionAnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.selbero.azimov.view.AzimovRadioButton
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

class SurveySingleSelectQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveySingleSelectQuestionViewModel>(itemView) {
    /**
     * Set by onBind before the returned stream can emit; each emitted answer is a copy of this
     * value with only its value replaced.
     */
    private lateinit var answer: SingleSelectQuestionAnswerViewModel
    private val title = itemView.requireViewById<TextView>(R.id.tv_survey_text_question_title)
    private val optionsGroup = itemView.requireViewById<RadioGroup>(R.id.rg_survey_question_options)
    private val padding = itemView.context.resources.getDimension(R.dimen.survey_question_option_padding).toInt()

    override fun onBind(item: SurveySingleSelectQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer
        title.text = item.title
        title.setTextColor(item.titleTextColor)
        // The holder is reused across items, so without clearing, each bind would add its buttons
        // after the previous item's ones.
        optionsGroup.removeAllViews()
        var selectedOptionView: RadioButton? = null

        for (option in item.options) {
            val optionView = AzimovRadioButton(optionsGroup.context)
            optionView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            optionView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            optionView.setPadding(0, padding, 0, padding)
            optionView.setTextAppearance(R.style.Survey_Item_Question_Text)
            optionView.text = option.text
            optionView.setTextColor(option.textColor)
            // The tag is how the change handler maps a generated view id back to its option.
            optionView.tag = option

            // If no option id matches, for example when nothing has been answered, this stays null
            // and the group ends unchecked; if several match, the last one wins.
            if (option.id == answer.value) {
                selectedOptionView = optionView
            }

            optionsGroup.addView(optionView)
        }

        // Drops any checked id left over from the previous bind, so at most the matched option
        // ends up checked.
        optionsGroup.clearCheck()
        selectedOptionView?.isChecked = true

        // The current checked id is reported on subscribe and dropped by skipInitialValue, so the
        // selection made during bind does not emit as a new answer.
        return optionsGroup.checkedChanges()
            .skipInitialValue()
            .subscribeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // A cleared group reports -1, which finds no view, so the else branch emits
                // nothing instead of an answer.
                val view = optionsGroup.findViewById<View>(it)
                val tag = view?.tag
                if (tag is SurveyItemOptionViewModel) {
                    Observable.just(answer.copy(value = tag.id))
                } else {
                    Observable.empty()
                }
            }
    }

    override fun onChanged(item: SurveySingleSelectQuestionViewModel) {
        this.answer = item.answer
    }
}
