/*
 * Builds section header rows in code, each a single bold 14sp TextView. The factory is registered
 * for four section classes, and the holder picks the text by type at bind time. A
 * DaySectionViewModel gets its formatted day, an AlphaSectionViewModel its first character, and
 * every other section an empty string, which hides the row. Colours come from the theme at each
 * bind, so loadResources must have run first.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.view.model.AlphaSectionViewModel
import com.pritelor.library.feature.schedule.view.model.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.model.IndividualSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Section header rows of the schedule lists: a day's date, a name's first letter, or nothing for
 * the one-item sections of search results (their session rows show the day themselves).
 */
internal class SectionViewHolderFactory(private val theme: ScheduleTheme) : ScheduleViewHolderFactory {

    /**
     * Listing a class here routes its rows to this factory. Every listed class must be a
     * ScheduleSectionViewModel, since the holder's onBind takes that type.
     */
    override val viewModelClasses: List<KClass<out ScheduleViewModel>> = listOf(
        DaySectionViewModel::class,
        AlphaSectionViewModel::class,
        IndividualSectionViewModel::class,
        TbaSectionViewModel::class
    )

    override fun create(
        parent: ViewGroup,
        dateFormatter: ScheduleDateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionModelOnClick: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleViewModel> {
        // Side padding is 12dp and vertical padding half that. At density 3.0 that is 36px at the
        // sides and 18px at the top and bottom.
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        val header = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding / 2, padding, padding / 2)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, Typeface.BOLD)
        }
        // The holder holds the formatter and theme it is given and reads the theme's colours again
        // at every bind.
        return SectionViewHolder(header, dateFormatter, theme)
    }

    private class SectionViewHolder(
        private val header: TextView,
        private val dateFormatter: ScheduleDateFormatter,
        private val theme: ScheduleTheme
    ) : ScheduleViewHolder<ScheduleSectionViewModel>(header) {
        override fun onBind(item: ScheduleSectionViewModel) {
            // formatSectionDay returns an empty pair for a null day, so a day section without a
            // day is hidden too.
            val (text, description) = when (item) {
                is DaySectionViewModel -> dateFormatter.formatSectionDay(item.day)
                is AlphaSectionViewModel -> item.firstChar.toString().let { it to it }
                else -> "" to ""
            }
            header.text = text
            // The long form from the formatter becomes the header's content description, so
            // accessibility services read the full date.
            header.contentDescription = description
            header.setTextColor(theme.sectionHeaderTextColor)
            header.setBackgroundColor(theme.sectionHeaderBackgroundColor)
            // Because this runs on every bind, a recycled header hidden for an empty section shows
            // again when its new item has text.
            header.visibility = if (text.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        }
    }
}
