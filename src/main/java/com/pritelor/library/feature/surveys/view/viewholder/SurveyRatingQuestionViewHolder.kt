package com.pritelor.library.feature.surveys.view.viewholder

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBar
import com.pritelor.library.feature.surveys.view.widget.DiscreteSeekBarObservable
import io.reactivex.rxjava3.core.Observable

/**
 * Binds a rating question as a seek bar from its minimum to its maximum in steps of its increment
 * (1 when none), at the answer, else the default, else the minimum; emits the value the user moves
 * it to.
 */
class SurveyRatingQuestionViewHolder(itemView: View) : SurveyQuestionViewHolder<SurveyRatingQuestionViewModel>(itemView) {

    private lateinit var item: SurveyRatingQuestionViewModel

    private val title = itemView.requireViewById<TextView>(R.id.tv_survey_text_question_title)
    private val minText = itemView.requireViewById<TextView>(R.id.tv_survey_rating_min)
    private val maxText = itemView.requireViewById<TextView>(R.id.tv_survey_rating_max)
    private val seekBar = itemView.requireViewById<DiscreteSeekBar>(R.id.sb_survey_rating)

    override fun onBind(item: SurveyRatingQuestionViewModel): Observable<AnswerViewModel<*>> {
        this.item = item
        title.text = item.title
        title.setTextColor(item.titleTextColor)
        minText.text = item.minText
        minText.setTextColor(item.minTextColor)
        maxText.text = item.maxText
        maxText.setTextColor(item.maxTextColor)
        val step = item.increment ?: 1
        seekBar.max = (item.maxValue - item.minValue) / step
        seekBar.progress = ((item.answer.value ?: item.default ?: item.minValue) - item.minValue) / step
        seekBar.thumbTintList = ColorStateList.valueOf(item.indicatorColor)
        seekBar.progressTintList = ColorStateList.valueOf(item.seekbarProgressColor)
        seekBar.progressBackgroundTintList = ColorStateList.valueOf(item.trackColor)
        seekBar.tickMarkTintList = ColorStateList.valueOf(item.tickColor)
        // Reads the field when the user moves the bar, so an answer replaced through onChanged is
        // the one copied.
        return DiscreteSeekBarObservable(seekBar).map { progress ->
            this.item.answer.copy(value = this.item.minValue + progress * step)
        }
    }

    override fun onChanged(item: SurveyRatingQuestionViewModel) {
        this.item = item
    }
}
