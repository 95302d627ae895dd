/*
 * A ConstraintLayout that shows a venue's focused schedule item as a one-row list, under a title
 * and an optional button that opens the full session list. render drives it: an empty item list
 * hides the view and clears it, a new focused identifier clears the old row, and each call then
 * starts loadFocused. loadFocused runs on a background dispatcher and switches to Main for every
 * adapter update. Only one load runs at a time, because each new load or clear cancels the job
 * kept in loadJob. Taps on a row or on the button post Nav objects through ReplaceInfoUtil.
 */
package com.pritelor.pointr.presentation

import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.library.feature.schedule.view.model.TbaSectionViewModel
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleViewHolderFactoryRegistry
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.data.ObjectTypeHelper
import com.pritelor.pointr.databinding.PointrVenueSessionsViewBinding
import com.pritelor.pointr.domain.GetSessionUseCase
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.presentation.model.VenueScheduleItemsDataUI
import com.pritelor.pointr.presentation.model.VenueScheduleItemsSourceType
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.pritelor.pointr.presentation.util.DrawablePosition
import com.pritelor.pointr.presentation.util.setDrawableColor
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.ReplaceInfoUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.mapNotNull

/**
 * The venue my agenda/recommended quick actions view.
 */
open class PointrMapVenueSessionsView @JvmOverloads constructor(
    private val fragmentActivity: FragmentActivity,
    val config: PointrConfig,
    val theme: PointrTheme,
    private val dateFormatter: ScheduleDateFormatter,
    private val scheduleViewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    internal val scheduleViewModelTransformer: ScheduleViewModelTransformer,
    private val actionRegistry: ActionRegistry,
    internal val getSessionUseCase: GetSessionUseCase,
    private val actionModelOnClick: ((ActionModel) -> Unit)?,
    private val lifecycleScope: CoroutineScope
) : ConstraintLayout(
    fragmentActivity,
    null,
    android.R.attr.radioButtonStyle
) {

    /**
     * Set in initView, which the init block calls, so it is ready before any other method runs.
     */
    private lateinit var binding: PointrVenueSessionsViewBinding
    internal lateinit var listAdapter: QuickActionDetailsListAdapter
    /**
     * The identifier of the item now shown. It is only used to notice a change of focus, and
     * clearFocused resets it to null.
     */
    private var currentFocusedId: ObjectIdentifier? = null

    /**
     * The coroutine that fills the list for the current focus. It is cancelled before a new one
     * starts, so a slow earlier load cannot overwrite the newer row.
     */
    private var loadJob: Job? = null

    init {
        initView()
    }

    private fun initView() {
        // The layout is inflated with this view as its parent, so bind(this) finds its children
        // directly.
        inflate(context, R.layout.pointr_venue_sessions_view, this)
        binding = PointrVenueSessionsViewBinding.bind(this)
        listAdapter = QuickActionDetailsListAdapter(
            theme, dateFormatter, fragmentActivity,
            scheduleViewHolderFactoryRegistry, actionRegistry, actionModelOnClick
        )
        // A session identifier opens "/event" and any other item opens "/index". In both cases the
        // item's id is passed as serial.
        listAdapter.onItemClick = { scheduleItem ->
            val path = if (ObjectTypeHelper.isSession(scheduleItem.identifier)) "/event" else "/index"
            Nav(path).apply {
                serial = scheduleItem.identifier.id
            }.let { replaceInfo ->
                ReplaceInfoUtil.post(replaceInfo)
            }
        }
        binding.rvQuickactionsList.apply {
            layoutManager = LinearLayoutManager(fragmentActivity)
            adapter = listAdapter
        }
        // The chevron drawable is tinted with the same color as the button text.
        binding.btnShowMore.apply {
            setTextColor(Theme.getColor(context, R.color.pointr_venue_info_show_more_button_text_color))
            setDrawableColor(
                context,
                R.drawable.ic_right_chevron,
                Theme.getColor(context, R.color.pointr_venue_info_show_more_button_text_color), DrawablePosition.END
            )
        }

        binding.divider.setBackgroundColor(Theme.getColor(context, R.color.pointr_quick_action_item_separator_color))
    }

    open fun render(uiState: VenueScheduleItemsDataUI) {
        with(binding) {
            // With no items the method returns early, so the title and button keep whatever the
            // previous render set on them.
            if (uiState.scheduleItems.isEmpty()) {
                visibility = View.GONE
                clearFocused()
                return
            }
            // A change of focus empties the list first, so the previous item's details are not
            // shown while the new load runs.
            if (currentFocusedId != uiState.focused.identifier) {
                clearFocused()
                currentFocusedId = uiState.focused.identifier
            }
            visibility = View.VISIBLE
            // For example, a focused session with 3 items and the MyAgenda source gives the agenda
            // title followed by " (3)". A single item, or a focused item that is not a session,
            // shows the bare title and hides the button.
            val showMore = ObjectTypeHelper.isSession(uiState.focused.identifier) && uiState.scheduleItems.size > 1
            val title = when (uiState.sourceType) {
                VenueScheduleItemsSourceType.MyAgenda -> config.myAgendaVenueInfoTitle()
                VenueScheduleItemsSourceType.Recommendations -> {
                    config.recommendationsVenueInfoTitle()
                }
            }
            tvTitle.text = title + if (showMore) " (${uiState.scheduleItems.size})" else ""

            btnShowMore.isVisible = showMore
            if (showMore) {
                btnShowMore.apply {
                    text = config.showMoreSessionsTitle()
                    setBackgroundColor(
                        Theme.getColor(context, R.color.pointr_venue_info_show_more_button_color)
                    )
                    // The listener captures this render's uiState. Each render that shows the
                    // button replaces it, so a tap uses the latest items.
                    setOnClickListener {
                        // The bare title is passed here, without the count suffix.
                        val nav = getMoreSessionsNav(title, uiState)
                        ReplaceInfoUtil.post(nav, true)
                    }
                }
            }

            // This runs on every non-empty render, even when the focus has not changed, so the
            // load restarts each time.
            loadFocused(uiState.focused)
        }
    }

    open fun clearFocused() {
        currentFocusedId = null
        // The job is cancelled before the list is emptied, so an in-flight load cannot refill it
        // afterward.
        loadJob?.cancel()
        listAdapter.submitList(listOf())
    }

    open fun loadFocused(focusedItem: PointrScheduleItem) {
        loadJob?.cancel()
        loadJob = lifecycleScope.launch(Dispatchers.Default) {
            // An item that is not a session is shown at once with a null view model, and no
            // session is fetched.
            if (ObjectTypeHelper.isSession(focusedItem.identifier).not()) {
                withContext(Dispatchers.Main) {
                    listAdapter.submitList(
                        listOf(
                            QuickActionDetailViewModelHolder(focusedItem, null)
                        )
                    )
                }
                return@launch
            }
            // Every emission of the session flow is transformed. Null results and view models that
            // are not sessions are dropped, and each remaining one replaces the single row.
            getSessionUseCase.getSession(focusedItem.identifier.id).mapNotNull { scheduleItem ->
                scheduleViewModelTransformer.transformItem(scheduleItem, TbaSectionViewModel)
            }.filterIsInstance<ScheduleSessionViewModel>().collect {
                // The adapter is updated on the Main dispatcher because the work runs on
                // Dispatchers.Default.
                withContext(Dispatchers.Main) {
                    listAdapter.submitList(
                        listOf(
                            QuickActionDetailViewModelHolder(focusedItem, it)
                        )
                    )
                }
            }
        }
    }

    /**
     * Used by the show-more button. The session ids are joined into one query parameter.
     */
    open fun getMoreSessionsNav(title: String, value: VenueScheduleItemsDataUI): Nav {
        return try {
            // For example, sessions "a" and "b" with the title "Talks" give
            // "/sessions?session_ids=a,b&title=Talks". Non-session items are left out of the id
            // list. The title is URL-encoded.
            val path = "/sessions?$NAV_SESSIONS_IDS_PARAM=" +
                    value.scheduleItems.filterIsInstance<PointrScheduleSessionItem>()
                        .joinToString(",") { it.identifier.id } +
                    "&$NAV_TITLE_PARAM=${Uri.encode(title)}"
            Nav(Uri.parse(path))
        } catch (e: Exception) {
            // If building or parsing the path throws, the exception is logged and a plain
            // "/sessions" Nav without parameters is returned.
            Log.d(TAG, "more sessions nav path failed ${e.message}")
            Nav("/sessions")
        }
    }

    companion object {
        const val TAG = "PointrMapVenueSessionsView"

        /**
         * These query parameter names are used by getMoreSessionsNav when it builds the path.
         */
        const val NAV_SESSIONS_IDS_PARAM = "session_ids"

        const val NAV_TITLE_PARAM = "title"
    }
}
