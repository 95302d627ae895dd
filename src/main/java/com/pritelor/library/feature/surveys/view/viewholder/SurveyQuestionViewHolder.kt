package com.pritelor.library.feature.surveys.view.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import io.reactivex.rxjava3.core.Observable

/**
 * A survey question's row: [onBind] shows the question and emits the answers the attendee gives;
 * [onChanged] takes a new state of the same question (its answer) without binding it again.
 */
abstract class SurveyQuestionViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun onBind(item: T): Observable<AnswerViewModel<*>>

    abstract fun onChanged(item: T)
}
