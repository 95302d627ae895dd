/*
 * Drives the quick-action bottom sheet. On construction it binds the layout, applies theme colours
 * and sets up the item list and the close button. Callers register item-click and filter-toggle
 * callbacks, then call render with the highlight type, filters, items and loading flag. render
 * updates the title, the empty or loading text and the filter chips, then submits the items.
 * Through resetScrollPositionRequired it also decides whether the next list change scrolls back to
 * the top.
 */
package com.pritelor.pointr.presentation.bottomsheet.quickactions

import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrBottomSheetQuickActionListBinding
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.presentation.bottomsheet.PointrBottomSheet
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI.PointrMapHighlightFilterUI
import com.pritelor.pointr.presentation.theme.PointrTheme
import com.pritelor.pointr.presentation.util.changeDrawableBackgroundColor
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.Util

open class PointrQuickActionItemsBottomSheet(
    val view: View,
    val config: PointrConfig,
    val theme: PointrTheme,
    val fragment: Fragment,
    val dateFormatter: ScheduleDateFormatter
) : PointrBottomSheet(view) {
    private var listAdapter: QuickActionListAdapter? = null
    private var binding: PointrBottomSheetQuickActionListBinding? = null
    /**
     * Holds the filterIds result from the previous render, so the next render can tell whether the
     * filters changed.
     */
    private var lastFilters: List<String> = emptyList()
    /**
     * Starts true so that the first list shown opens at the top. It is cleared once that scroll
     * runs, and render sets it again when the list should jump back.
     */
    private var resetScrollPositionRequired = true

    init {
        bindView(view)
    }

    private fun bindView(view: View) {
        binding = PointrBottomSheetQuickActionListBinding.bind(view).also {
            listAdapter = QuickActionListAdapter(theme, dateFormatter)

            it.tvBottomSheetTitle.setTextColor(
                Theme.getColor(
                    fragment.requireContext(),
                    R.color.pointr_quick_action_items_heading_color
                )
            )

            it.root.background.changeDrawableBackgroundColor(
                Theme.getColor(
                    fragment.requireContext(),
                    R.color.pointr_venue_info_view_background_color
                )
            )

            it.rvQuickactionsList.let { items ->
                items.layoutManager = LinearLayoutManager(
                    fragment.requireContext()
                )

                items.adapter = listAdapter

                // When the flag is set, this scrolls to the first row and clears the flag. Later
                // list updates then keep the user's scroll position until render sets the flag
                // again.
                listAdapter?.setOnListChanged {
                    if (resetScrollPositionRequired) {
                        Util.runOnUiThread {
                            it.rvQuickactionsList.scrollToPosition(0)
                            resetScrollPositionRequired = false
                        }
                    }
                }
            }

            it.btnClose.let { button ->
                button.setColorFilter(
                    Theme.getColor(
                        fragment.requireContext(),
                        R.color.pointr_close_button_color
                    )
                )
                button.contentDescription = config.closeAccessibilityButton()
                button.setOnClickListener {
                    onCloseClicked()
                }
            }
        }
    }

    fun setOnSelected(onSelected: (PointrScheduleItem) -> Unit) {
        listAdapter?.setOnItemClick(onSelected)
    }

    fun setOnToggleFilter(onToggleFilter: (String, Boolean) -> Unit) {
        // Turns chip events into (filter id, checked) by reading the id the filters view stores in
        // each chip's tag. Events from views whose tag is not a String are ignored.
        binding?.filtersView?.onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            (compoundButton?.tag as? String)?.let {
                onToggleFilter(it, isChecked)
            }
        }
    }

    fun render(type: PointrMapHighlightType, filters: List<PointrMapHighlightFilterUI>, items: List<QuickActionListItemViewModel>, isLoading: Boolean) {
        // This is computed before lastFilters is overwritten below, so it compares against the
        // previous render.
        val filtersAreTheSame = lastFilters == filterIds(filters)

        binding?.let { binding ->
            binding.tvBottomSheetTitle.text = when(type) {
                is PointrMapHighlightType.MyAgenda -> config.myAgendaQuickActionButtonTitle()
                is PointrMapHighlightType.Recommendations -> config.recommendationsQuickActionButtonTitle()
            }

            // With no items, the empty label shows the loading text while isLoading is true, and a
            // message specific to the type otherwise.
            if (items.isEmpty()) {
                binding.tvEmptyTitle.visibility = View.VISIBLE

                if (isLoading) {
                    binding.tvEmptyTitle.text = config.loadingQuickActionsItemsText()
                } else {
                    binding.tvEmptyTitle.text = when(type) {
                        is PointrMapHighlightType.MyAgenda -> config.emptyMyAgendaQuickActionItemsText()
                        is PointrMapHighlightType.Recommendations -> config.emptyRecommendationsQuickActionItemsText()
                    }

                    // The content description is set in the empty, not-loading case and cleared
                    // once items are shown.
                    binding.rvQuickactionsList.contentDescription = when(type) {
                        is PointrMapHighlightType.MyAgenda -> config.emptyMyAgendaQuickActionItemsText()
                        is PointrMapHighlightType.Recommendations -> config.emptyRecommendationsQuickActionItemsText()
                    }
                }
            } else {
                binding.tvEmptyTitle.visibility = View.GONE
                binding.rvQuickactionsList.contentDescription = null
            }

            binding.filtersView.render(filters)

            lastFilters = filterIds(filters)

            // Loading, changed filters or active states, or an empty list all mark the next list
            // change to start at the top. This block only sets the flag, so a reset still pending
            // from earlier is kept.
            if (isLoading || !filtersAreTheSame || items.isEmpty()) {
                resetScrollPositionRequired = true
            }

            // The list is submitted last, after the flag is settled, so the list-changed callback
            // sees this render's decision.
            listAdapter?.submitList(items)
        }
    }

    /**
     * Lists every id, followed by the ids of the active filters, so a change in membership, order
     * or active state changes the result. For example, a (active) and b (inactive) give [a, b, a];
     * turning b on gives [a, b, a, b].
     */
    private fun filterIds(filters: List<PointrMapHighlightFilterUI>): List<String> {
        return filters.map {
            it.id
        } + filters.filter {
            it.active
        }.map {
            it.id
        }
    }
}
