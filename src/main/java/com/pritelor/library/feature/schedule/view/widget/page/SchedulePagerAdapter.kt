/*
 * Supplies the pages of the schedule screen's pager as a RecyclerView adapter. Each page holder is
 * a FrameLayout stacking a vertical list over a login column, and onBindViewHolder shows one of
 * them from the page's authState. Otherwise the list gets a new RowsAdapter over the page's rows
 * in index order. The lists map records which list is bound to which page index so updatePosition
 * can scroll the right page, and dispose clears it. Rows whose class the screen's registry knows
 * are drawn by its factories; the rest by plain title and subtitle rows built here.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.model.ScheduleEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleGapViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSectionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolder
import io.reactivex.rxjava3.core.Maybe
import kotlinx.coroutines.CoroutineScope

/**
 * The tabs of the schedule screen (Schedule, My Agenda, ...) in its ViewPager2: each page lists its
 * rows in position order (day headers, sessions with their time and venue, gaps, empty days). A
 * page that needs a signed-in attendee and has none shows the login prompt instead.
 */
class SchedulePagerAdapter(
    private val context: Context,
    private val appComponent: ScheduleAppComponent,
    private val screenComponent: ScheduleScreenComponent,
    private val actionRegistry: ActionRegistry,
    private val loginOnClick: () -> Unit,
    private val onActionModelClick: (ActionModel) -> Unit,
    private val backgroundScope: CoroutineScope,
    private val onIntent: (MviScheduleIntent) -> Unit,
    private val renderError: (Throwable?) -> Unit
) : RecyclerView.Adapter<SchedulePagerAdapter.PageViewHolder>() {

    /**
     * Replaced as a whole by setPages; there is no per-page diffing.
     */
    private var pages: List<SchedulePageViewModel> = emptyList()

    /**
     * Maps a page index to the RecyclerView currently bound for it. Only pages the pager has bound
     * appear here.
     */
    private val lists = mutableMapOf<Int, RecyclerView>()

    /**
     * One formatter in the config's time zone is shared by every row of every page.
     */
    private val dateFormatter = ScheduleDateFormatter(context, appComponent.config.defaultTimeZone())

    /**
     * One recycler over the action registry is shared by the registry-made holders of all pages.
     */
    private val actionViewRecycler = ActionViewRecycler(actionRegistry)

    /**
     * Shows [newPages]; emits the position data the pages are shown with once they are set (none
     * without position data).
     */
    fun setPages(newPages: List<SchedulePageViewModel>, positionData: PositionDataViewModel?): Maybe<PositionDataViewModel> =
        Maybe.fromCallable {
            // This runs only on subscription, on the subscribing thread, and the notify call
            // touches views, so subscribe on the main thread. If positionData is null,
            // Maybe.fromCallable completes with no value.
            pages = newPages
            notifyDataSetChanged()
            positionData
        }

    /**
     * An index outside pages gives an empty title rather than throwing.
     */
    fun getPageTitle(position: Int): CharSequence = pages.getOrNull(position)?.name ?: ""

    /** Scrolls the page of a schedule position to its row. */
    fun updatePosition(update: PositionUpdate<*>, offset: Int) {
        // Only Schedule positions scroll a page; Day positions belong to the DaySelector. A null
        // index, an unbound page or a non-linear layout manager returns quietly.
        val position = update.position as? PositionViewModel.Schedule ?: return
        val index = position.index ?: return
        val list = lists[position.pageIndex] ?: return
        val layoutManager = list.layoutManager as? LinearLayoutManager ?: return
        // A smooth scroll ignores offset. A jump places the row offset pixels below the list's top
        // edge.
        if (update.smoothScroll) list.smoothScrollToPosition(index)
        else layoutManager.scrollToPositionWithOffset(index, offset)
    }

    fun dispose() {
        // Once cleared, updatePosition finds no list until pages are bound again.
        lists.clear()
    }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // Every page holder gets its own LinearLayoutManager and vertical divider lines between
        // rows.
        val list = RecyclerView(parent.context).apply {
            layoutManager = LinearLayoutManager(parent.context)
            addItemDecoration(DividerItemDecoration(parent.context, DividerItemDecoration.VERTICAL))
        }
        val login = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        val page = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(list, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(login, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return PageViewHolder(page, list, login)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = pages[position]
        // A recycled holder may still be registered under its old page index. Removing every entry
        // that points to this list first keeps one list from answering for two pages. For example,
        // a holder moving from page 0 to page 2 loses key 0 and gains key 2.
        lists.entries.removeAll { it.value === holder.list }
        lists[position] = holder.list
        // A null authState means the page needs no sign-in; any other state except AUTHENTICATED
        // shows the login prompt.
        val needsLogin = page.authState != null && page.authState != AuthState.AUTHENTICATED
        holder.login.visibility = if (needsLogin) View.VISIBLE else View.GONE
        holder.list.visibility = if (needsLogin) View.GONE else View.VISIBLE
        if (needsLogin) {
            bindLogin(holder.login)
        } else {
            // Looks up each index from 0 to the map's size, first in scheduleIndexIdMap and then
            // in scheduleMap, and drops any step that gives null. With size 3 and nothing at index
            // 1, for example, the rows are those for 0 and 2, in that order.
            val rows = (0 until page.scheduleIndexIdMap.size).mapNotNull { index ->
                page.scheduleIndexIdMap[index]?.let { page.scheduleMap[it] }
            }
            // Each bind installs a new adapter holding a fixed snapshot of the page's rows.
            holder.list.adapter = RowsAdapter(rows)
        }
    }

    private fun bindLogin(container: LinearLayout) {
        val semantics = appComponent.semantics
        // Cleared first so rebinding the same holder does not stack a second prompt.
        container.removeAllViews()
        container.addView(TextView(container.context).apply {
            text = semantics.getEmptyAgendaStateLoginRequiredTitle()
            gravity = Gravity.CENTER
            setTypeface(typeface, Typeface.BOLD)
        })
        container.addView(TextView(container.context).apply {
            text = semantics.getEmptyAgendaStateLoginRequiredSubtitle()
            gravity = Gravity.CENTER
        })
        container.addView(Button(container.context).apply {
            text = semantics.getEmptyAgendaStateLoginButtonText()
            // Sign-in is left to the caller. The page changes only when setPages brings a new
            // authState and the page is rebound.
            setOnClickListener { loginOnClick() }
        })
    }

    class PageViewHolder(view: View, val list: RecyclerView, val login: LinearLayout) : RecyclerView.ViewHolder(view)

    /**
     * Declared inner so it can reach the pager's screen component, formatter, action recycler,
     * callbacks and scope.
     */
    private inner class RowsAdapter(private val rows: List<ScheduleViewModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Read once per RowsAdapter; view types below depend on this registry's factory order.
         */
        private val registry = screenComponent.viewHolderFactoryRegistry

        override fun getItemCount(): Int = rows.size

        /** Rows the screen's [registry] has a factory for are drawn by its view holders; the rest here. */
        override fun getItemViewType(position: Int): Int =
            runCatching { HOLDER + registry.getViewType(rows[position]::class) }
                .getOrElse { if (rows[position] is ScheduleSectionViewModel) HEADER else ROW }

        /**
         * View types are HEADER (0), ROW (1), or HOLDER (2) plus a factory index. getItemViewType
         * falls back to 0 or 1 when the registry throws for an unknown class. For example, factory
         * index 3 gives type 5, and subtracting HOLDER here gets factory 3 back.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType >= HOLDER) {
                return registry.getFactory(viewType - HOLDER)
                    .create(parent, dateFormatter, actionViewRecycler, onActionModelClick, backgroundScope)
            }
            val density = parent.resources.displayMetrics.density
            val padding = (12 * density).toInt()
            val title = TextView(parent.context).apply {
                // Headers get a 14sp title and rows a 16sp one.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (viewType == HEADER) 14f else 16f)
                // takeIf keeps the theme's sessionTitleTextStyle only for ROW; for HEADER it
                // yields null, so the title falls back to BOLD.
                setTypeface(typeface, screenComponent.theme.sessionTitleTextStyle.takeIf { viewType == ROW } ?: Typeface.BOLD)
            }
            val subtitle = TextView(parent.context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            }
            val row = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                // Headers get half the vertical padding. At density 2.0 a header has 24px sides
                // and 12px top and bottom, while a row has 24px all round.
                setPadding(padding, padding / (if (viewType == HEADER) 2 else 1), padding, padding / (if (viewType == HEADER) 2 else 1))
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(title)
                addView(subtitle)
            }
            return RowViewHolder(row, title, subtitle)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val theme = screenComponent.theme
            val row = rows[position]
            // Registry-made holders bind themselves through an unchecked cast; none of the theming
            // below applies to them.
            if (holder is ScheduleViewHolder<*>) return (holder as ScheduleViewHolder<ScheduleViewModel>).onBind(row)
            // Any holder not made by the registry came from the code path above, so it is always a
            // RowViewHolder.
            holder as RowViewHolder
            // A colour of 0 is transparent, which clears a header background left on a recycled
            // holder now showing a session.
            holder.itemView.setBackgroundColor(if (row is ScheduleSectionViewModel) theme.sectionHeaderBackgroundColor else 0)
            holder.title.setTextColor(if (row is ScheduleSectionViewModel) theme.sectionHeaderTextColor else theme.sessionTitleTextColor)
            holder.subtitle.setTextColor(theme.sessionSubtitleTextColor)
            val (title, subtitle) = when (row) {
                is ScheduleSessionViewModel -> {
                    // A ready-made timeDisplay takes precedence. Otherwise only the display half
                    // of the formatter's pair is used, and its audible text is discarded.
                    val time = row.timeDisplay ?: dateFormatter.formatSessionTime(row.timeStart, row.timeStop).first
                    // Time, venue and subtitle are joined with " · " after nulls and blanks are
                    // dropped. Time "9:00 AM - 10:00 AM", a null venue and subtitle "Keynote" give
                    // "9:00 AM - 10:00 AM · Keynote".
                    row.title to listOfNotNull(time, row.venue, row.subtitle).filter { it.isNotBlank() }.joinToString(" · ")
                }
                is ScheduleGapViewModel ->
                    row.name to dateFormatter.formatSessionTime(row.timeStart, row.timeStop).first
                is ScheduleEmptyDayViewModel -> row.title to row.subtitle
                is ScheduleSectionViewModel -> (row.day?.let { dateFormatter.formatSectionDay(it).first } ?: "") to ""
                else -> "" to ""
            }
            holder.title.text = title
            holder.subtitle.text = subtitle
            // An empty subtitle is hidden, so a title-only row leaves no blank line.
            holder.subtitle.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Holds the row's title and subtitle views so binding need not search the layout.
     */
    private class RowViewHolder(view: View, val title: TextView, val subtitle: TextView) : RecyclerView.ViewHolder(view)

    private companion object {
        /**
         * HOLDER must stay the largest constant, since every type from it upward is read as HOLDER
         * plus a factory index.
         */
        const val HEADER = 0
        const val ROW = 1
        const val HOLDER = 2
    }
}
