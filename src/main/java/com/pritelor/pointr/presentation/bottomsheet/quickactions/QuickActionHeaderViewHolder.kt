/*
 * Binds a section header row in the quick-action list. A blank title hides the title view; any
 * other title is shown with the same text as its content description and the themed section-title
 * colour.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.pointr.R
import com.selbero.azimov.model.Theme

open class QuickActionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    protected open val titleView: TextView = itemView.requireViewById(R.id.tv_title)

    fun onBind(title: String) {
        if (title.isBlank()) {
            titleView.gone()
        } else {
            // visible() is needed here because a recycled holder may still be hidden after an
            // earlier blank title.
            titleView.let {
                it.visible()
                it.text = title
                it.contentDescription = title
                it.setTextColor(
                    Theme.getColor(
                        itemView.context,
                        R.color.pointr_quick_action_section_title_text_color
                    )
                )
            }
        }
    }
}
