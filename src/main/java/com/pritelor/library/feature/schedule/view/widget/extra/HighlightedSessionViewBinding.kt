package com.pritelor.library.feature.schedule.view.widget.extra

import android.view.View
import android.widget.TextView
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleRecommendation
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.list.SessionViewHolder
import com.pritelor.library.feature.schedule.view.widget.visible

/**
 * Highlights a recommended session (extra data "recommendation"): the recommendation's phrase,
 * else the semantics' recommendation reason, in the theme's title colour. With [highlightEnabled]
 * false (the Discover screens' rows) the highlight stays hidden.
 */
class HighlightedSessionViewBinding(
    private val theme: ScheduleTheme,
    private val semantics: ScheduleSemantics,
    private val highlightEnabled: Boolean = true
) : ExtraDataBinding {

    private var highlightView: TextView? = null

    /** What the highlight says, null while it is hidden. */
    val contentDescription: CharSequence?
        get() = highlightView?.takeIf { it.visibility == View.VISIBLE }?.text

    override fun bindView(view: View) {
        highlightView = view.findViewById(R.id.tv_session_highlight)
    }

    override fun bindExtraData(extraData: Map<String, Any>?) {
        val view = highlightView ?: return
        val recommendation = extraData?.get(SessionViewHolder.RECOMMENDATION_EXTRA_KEY) as? ScheduleRecommendation
        if (recommendation != null && highlightEnabled) {
            view.text = recommendation.phrase?.takeIf { it.isNotBlank() } ?: semantics.getRecommendationReason()
            view.setTextColor(theme.sessionTitleTextColor)
            view.visible()
        } else {
            view.gone()
        }
    }
}
