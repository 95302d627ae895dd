/*
 * Shows a list of web surveys as rows with a title and reports taps through OnSurveyClickListener.
 * swapSurveyData replaces the whole list and redraws every row. onBindViewHolder stores each row's
 * position in its view tag, and a single shared click listener reads that tag back to find the
 * survey in the current list. Themed backgrounds and colors are applied once, when a holder is
 * created, and not on each bind.
 */
package com.pritelor.websurveys.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.websurveys.R
import com.selbero.azimov.model.Reflect
import com.selbero.azimov.model.Theme

class WebSurveysListAdapter(private var onSurveyClickListener: OnSurveyClickListener?) :
    RecyclerView.Adapter<WebSurveysListAdapter.SurveyViewHolder>() {

    private var surveyList: List<WebSurveysViewModel.ListModel.Survey> = emptyList()

    /**
     * The list reference is replaced without diffing, so notifyDataSetChanged rebinds every row;
     * the click handler indexes into this same list.
     */
    fun swapSurveyData(surveyList: List<WebSurveysViewModel.ListModel.Survey>) {
        this.surveyList = surveyList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SurveyViewHolder {
        // Every holder gets the same adapter-level listener, so a click finds its survey from the
        // tag set in onBind and not from any state in the holder.
        return SurveyViewHolder(
            parent.context,
            LayoutInflater.from(parent.context).inflate(R.layout.web_surveys_list_item, parent, false),
            onClickListener
        )
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        holder.onBind(position, surveyList[position])
    }

    override fun getItemCount(): Int {
        return surveyList.size
    }

    class SurveyViewHolder(
        context: Context,
        itemView: View,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemView) {

        private val titleTv = itemView.findViewById<View>(R.id.title) as TextView

        /**
         * The layout's default look stays in place when a view such as content_layout or divider
         * is missing, or when the theme returns a null drawable or color.
         */
        init {
            itemView.findViewById<RelativeLayout>(R.id.content_layout)?.run {
                Theme.getDrawableSelector(
                    context,
                    com.selbero.azimov.R.drawable.row_bg_selector
                )?.also {
                    Reflect.setViewBackgroundDrawable(this, it)
                }
            }
            Theme.GetColor.with(context).res(com.selbero.azimov.R.color.row_title_textColor).color?.also {
                titleTv.setTextColor(it)
            }
            itemView.findViewById<View>(R.id.divider)?.run {
                Theme.GetColor.with(context).res(com.selbero.azimov.R.color.divider_line).color?.also {
                    setBackgroundColor(it)
                }
            }
            itemView.setOnClickListener(onClickListener)
        }

        fun onBind(position: Int, model: WebSurveysViewModel.ListModel.Survey) {
            // Recycled holders move between positions, so the tag has to be rewritten on every
            // bind; the click listener casts it to Int.
            itemView.tag = position

            titleTv.text = model.title
        }
    }

    interface OnSurveyClickListener {
        fun onSurveyClick(model: WebSurveysViewModel.ListModel.Survey)
    }

    // The item's adapter position is stored in its view tag by onBind
    private val onClickListener = View.OnClickListener { v ->
        val position = v.tag as Int
        // With a null listener, taps are ignored.
        onSurveyClickListener?.onSurveyClick(surveyList[position])
    }
}
