/*
 * Binds a free-text survey question to an edit field and emits a new answer whenever typing
 * pauses. onBind fills the title and the saved text, then returns a stream that skips the initial
 * text, waits for 400 ms without change and copies the stored answer with the new text. onChanged
 * swaps the stored answer, so the copy keeps the answer's latest other fields.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.TextQuestionAnswerViewModel
import com.jakewharton.rxbinding4.widget.textChanges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class SurveyTextQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveyTextQuestionViewModel>(itemView) {
    private lateinit var answer: TextQuestionAnswerViewModel
    private val title = itemView.requireViewById<TextView>(R.id.tv_survey_text_question_title)
    private val question = itemView.requireViewById<EditText>(R.id.et_survey_question_item)


    override fun onBind(item: SurveyTextQuestionViewModel): Observable<AnswerViewModel<*>> {
        answer = item.answer
        title.text = item.title
        title.setTextColor(item.titleTextColor)
        // Prefilling happens before the returned stream is subscribed, so skipInitialValue drops
        // this text and it is not reported as an edit.
        question.setText(item.answer.value)
        question.isSelected = false

        return question.textChanges()
                .skipInitialValue()
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(400, TimeUnit.MILLISECONDS)
                .map {
                    answer.copy(value = it.toString())
                }
    }

    override fun onChanged(item: SurveyTextQuestionViewModel) {
        this.answer = item.answer
    }
}
