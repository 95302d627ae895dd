/*
 * Feeds the survey list. setSurveyItems diffs the new rows against the old ones, one holder kind
 * is created per view model class, and each bound question or submit holder's stream is piped into
 * one of two subjects the screen subscribes to. bindings keeps at most one subscription per
 * holder, disposed on rebind, recycle or destroy, so a reused holder stops emitting for the row it
 * showed before. A row whose question only got a new answer is updated through a payload instead
 * of a full bind.
 */
package com.pritelor.library.feature.surveys.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.viewholder.SurveyQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyRatingQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySingleSelectQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySubmitViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTextQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTrueFalseQuestionViewHolder
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The survey screen's rows. The answers given in the question rows and the submit buttons pressed
 * come out of [answersIntent] and [submitIntent]; a row whose question only got a new answer is
 * told so ([SurveyQuestionViewHolder.onChanged]) rather than bound again, so an answer being typed
 * keeps its place.
 */
class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * PublishSubjects keep nothing, so a row event sent before the screen subscribes is lost.
     */
    private val answers = PublishSubject.create<AnswerViewModel<*>>()
    private val submits = PublishSubject.create<SurveySubmitViewModel>()
    private val bindings = HashMap<RecyclerView.ViewHolder, Disposable>()
    private var items: List<SurveyItemViewModel> = emptyList()

    fun answersIntent(): Observable<AnswerViewModel<*>> = answers

    fun submitIntent(): Observable<SurveySubmitViewModel> = submits

    fun setSurveyItems(newItems: List<SurveyItemViewModel>) {
        // The diff compares against the old list before items is replaced, and it is dispatched
        // after that, so the binds it triggers read the new rows.
        val diff = DiffUtil.calculateDiff(Diff(items, newItems))
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    /** Ends the rows' subscriptions. */
    fun destroy() {
        // Holders keep their views; their next bind subscribes again.
        bindings.values.forEach { it.dispose() }
        bindings.clear()
    }

    override fun getItemCount(): Int = items.size

    /**
     * A row of any class not listed throws here, before any holder is made.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is SurveyTitleViewModel -> TYPE_TITLE
        is SurveyTextQuestionViewModel -> TYPE_TEXT
        is SurveySingleSelectQuestionViewModel -> TYPE_SINGLE_SELECT
        is SurveyTrueFalseQuestionViewModel -> TYPE_TRUE_FALSE
        is SurveyRatingQuestionViewModel -> TYPE_RATING
        is SurveySubmitViewModel -> TYPE_SUBMIT
        else -> throw IllegalArgumentException("No row for ${items[position]}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        fun inflate(layout: Int) = inflater.inflate(layout, parent, false)
        // True/false questions use the select question layout with their own holder. Only
        // TYPE_SUBMIT reaches the last branch, because getItemViewType makes no other value.
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(inflate(R.layout.row_survey_title))
            TYPE_TEXT -> SurveyTextQuestionViewHolder(inflate(R.layout.row_survey_text_question))
            TYPE_SINGLE_SELECT -> SurveySingleSelectQuestionViewHolder(inflate(R.layout.row_survey_select_question))
            TYPE_TRUE_FALSE -> SurveyTrueFalseQuestionViewHolder(inflate(R.layout.row_survey_select_question))
            TYPE_RATING -> SurveyRatingQuestionViewHolder(inflate(R.layout.row_survey_rating_question))
            else -> SurveySubmitViewHolder(inflate(R.layout.row_survey_submit))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's old subscription ends first, so it stops sending events for its former row.
        bindings.remove(holder)?.dispose()
        val binding: Disposable? = when (holder) {
            is TitleViewHolder -> {
                holder.bind(items[position] as SurveyTitleViewModel)
                null
            }
            is SurveyQuestionViewHolder<*> -> {
                // The cast relies on getItemViewType having made the holder that matches this
                // row's class.
                @Suppress("UNCHECKED_CAST")
                (holder as SurveyQuestionViewHolder<SurveyItemViewModel>).onBind(items[position]).subscribe(answers::onNext)
            }
            is SurveySubmitViewHolder -> holder.onBind(items[position] as SurveySubmitViewModel).subscribe(submits::onNext)
            else -> null
        }
        // Title rows have no subscription, so nothing is stored for them.
        binding?.let { bindings[holder] = it }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Diff.getChangePayload gives a payload only when a question's answer alone changed.
        // onChanged updates that row in place, keeping its subscription and any text being typed,
        // and every other case gets a full bind.
        if (payloads.isNotEmpty() && holder is SurveyQuestionViewHolder<*>) {
            @Suppress("UNCHECKED_CAST")
            (holder as SurveyQuestionViewHolder<SurveyItemViewModel>).onChanged(items[position])
        } else {
            onBindViewHolder(holder, position)
        }
    }

    /**
     * A holder that goes back to the pool stops emitting.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        bindings.remove(holder)?.dispose()
    }

    private class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title = itemView.requireViewById<TextView>(R.id.tv_survey_title)

        fun bind(item: SurveyTitleViewModel) {
            title.text = item.title
            title.setTextColor(item.titleTextColor)
        }
    }

    /** Rows are the same row when they are the same question (or title, or submit button) of the same survey. */
    private class Diff(
        private val old: List<SurveyItemViewModel>,
        private val new: List<SurveyItemViewModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = new.size

        /**
         * Questions match by id, survey and linked objects, so one question shown for two objects
         * makes two rows. Submit rows match by survey and linked objects, and titles only when
         * they are equal, so a changed title replaces its row.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val before = old[oldItemPosition]
            val after = new[newItemPosition]
            return before.javaClass == after.javaClass && when (before) {
                is SurveyQuestionItemViewModel<*, *> -> after is SurveyQuestionItemViewModel<*, *> &&
                    before.id == after.id && before.answer.surveyId == after.answer.surveyId &&
                    before.answer.linkedObjects == after.answer.linkedObjects
                is SurveySubmitViewModel -> after is SurveySubmitViewModel &&
                    before.surveyId == after.surveyId && before.linkedObjects == after.linkedObjects
                else -> before == after
            }
        }

        /**
         * Any difference, including a new answer, marks the row changed, and RecyclerView then
         * asks getChangePayload.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            old[oldItemPosition] == new[newItemPosition]

        /** A question whose answer alone changed is told of its new answer. */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // For example, a rating row whose answer goes from 3 to 4 under the same title gets
            // the new row as payload. A changed title gives null and a full bind.
            val before = old[oldItemPosition]
            val after = new[newItemPosition]
            return if (before is SurveyQuestionItemViewModel<*, *> && after is SurveyQuestionItemViewModel<*, *> &&
                before.answer != after.answer && before.title == after.title) after else null
        }
    }

    private companion object {
        /**
         * These values must match between getItemViewType and onCreateViewHolder.
         */
        const val TYPE_TITLE = 0
        const val TYPE_TEXT = 1
        const val TYPE_SINGLE_SELECT = 2
        const val TYPE_TRUE_FALSE = 3
        const val TYPE_RATING = 4
        const val TYPE_SUBMIT = 5
    }
}
