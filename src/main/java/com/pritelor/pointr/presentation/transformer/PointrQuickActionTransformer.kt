/*
 * Builds the UI models for the Pointr quick actions: the highlight options with their filter
 * chips, the highlighted venue with its POI, and the grouped list of schedule items. Filter chip
 * building is delegated to the filter transformer and venue mapping to the UI transformer. Loading
 * the venue goes through the venue use case, which makes toHighlightItem a suspend call. The list
 * builder buckets items by header, sorts each bucket with QuickActionListItemComparer, and then
 * either returns the single bucket bare or flattens all buckets with a header in front of each.
 */
package com.pritelor.pointr.presentation.transformer

import com.pritelor.pointr.domain.GetVenueUseCase
import com.pritelor.pointr.domain.ScheduleItemGroup
import com.pritelor.pointr.domain.VenueScheduleItemGroup
import com.pritelor.pointr.domain.model.PointrQuickActionDTO
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionListItemDataViewModel
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionListItemHeaderViewModel
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionListItemViewModel
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import com.brabevel.core.management.models.Site

class PointrQuickActionTransformer(
    private val getVenueUseCase: GetVenueUseCase,
    private val quickActionFilterTransformer: PointrQuickActionFilterTransformer,
    private val pointrUITransformer: PointrUITransformer
) {

    /**
     * Only a VenueScheduleItemGroup can produce a result. Any other group, a null group, a
     * non-numeric venueId, a failed venue load or a venue the UI transformer maps to null all give
     * null.
     */
    suspend fun toHighlightItem(
        site: Site?,
        group: ScheduleItemGroup?,
        scheduleItems: List<PointrScheduleItem>?
    ): PointrMapHighlightsUI.HighlightItem? = when (group) {
        is VenueScheduleItemGroup -> {
            val venueId = group.venueId.toLongOrNull()
            if (venueId != null) {
                val result = getVenueUseCase.getVenue(venueId)
                if (result is Result.Success) {
                    pointrUITransformer.toVenueDataUI(result.data)?.let { venue ->
                        val poi = if (site != null) getVenueUseCase.findVenuePOI(site, venue) else null
                        PointrMapHighlightsUI.HighlightItem(venue, poi, scheduleItems)
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
        else -> null
    }

    /**
     * A null list gives an empty highlights model rather than null. Each quick action becomes one
     * option that starts unselected, with its filters converted to chips.
     */
    fun toHighlightsUI(quickActions: List<PointrQuickActionDTO>?): PointrMapHighlightsUI {
        if (quickActions == null) {
            return PointrMapHighlightsUI(emptyList())
        }
        return PointrMapHighlightsUI(quickActions.map {
            val type = toPointrMapHighlightType(it.type)
            val isSelected = false
            val filters = quickActionFilterTransformer.toPointrMapHighlightFilterUI(it.filters)
            PointrMapHighlightsUI.PointrMapHighlightOptionUI(type, isSelected, filters)
        })
    }

    /**
     * The match ignores case, so "MyAgenda" and "MYAGENDA" both match. Any unrecognised string
     * also falls back to MyAgenda.
     */
    fun toPointrMapHighlightType(value: String): PointrMapHighlightType = when {
        value.equals("myagenda", ignoreCase = true) -> PointrMapHighlightType.MyAgenda
        value.equals("recommendations", ignoreCase = true) -> PointrMapHighlightType.Recommendations
        else -> PointrMapHighlightType.MyAgenda
    }

    /**
     * Items share a bucket only when their headers are equal as map keys, which is built from
     * groupTitle and groupOrder.
     */
    private fun headerFor(value: PointrScheduleItem) =
        QuickActionListItemHeaderViewModel(
            value.groupTitle,
            value.groupOrder
        )

    fun toQuickActionListItemViewModel(items: List<PointrScheduleItem>): List<QuickActionListItemViewModel> {
        if (items.isEmpty()) return emptyList()
        // Map group headers
        val groups: MutableMap<QuickActionListItemHeaderViewModel, MutableList<QuickActionListItemViewModel>> =
            mutableMapOf()
        // mutableMapOf keeps insertion order, so buckets follow the order in which each header is
        // first seen.
        items.forEach {
            val header = headerFor(it)
            val group = groups[header] ?: mutableListOf()
            group.add(QuickActionListItemDataViewModel(it))
            groups[header] = group
        }
        // Sort each group based on sort order or canonical order
        groups.keys.forEach {
            groups[it]?.sortWith(QuickActionListItemComparer())
        }

        // Example: if every item has the same groupTitle and groupOrder, the caller gets just the
        // sorted items with no header row.
        if (groups.keys.size == 1) {
            // If we only have one header, return the values without flattening
            return groups.values.first()
        }

        // Otherwise add a header back into the list
        groups.keys.forEach {
            groups[it]?.let { group ->
                if (group.isNotEmpty()) {
                    group.add(0, it)
                }
            }
        }

        // Flatten into a single list with headers
        return groups.keys
            .sortedBy { (it as QuickActionListItemHeaderViewModel).sortOrder }
            .mapNotNull {
                // The headers above are sorted by sortOrder. Because sortedBy is stable, headers
                // with equal sortOrder keep their first-seen order.
                groups[it]
            }
            .filter { it.isNotEmpty() }
            .flatten()
    }

    /**
     * Header rows are not data rows, so the first compare sees null for them.
     */
    class QuickActionListItemComparer : Comparator<QuickActionListItemViewModel> {

        override fun compare(
            o1: QuickActionListItemViewModel?,
            o2: QuickActionListItemViewModel?
        ): Int {
            // A cast that fails gives null instead of throwing, so a header row is treated as an
            // item with no data.
            val ev1 = (o1 as? QuickActionListItemDataViewModel)?.data
            val ev2 = (o2 as? QuickActionListItemDataViewModel)?.data
            return compare(ev1, ev2)
        }

        private fun compare(o1: PointrScheduleItem?, o2: PointrScheduleItem?): Int {
            if (o1 == null && o2 == null) return 0
            if (o1 == null || o2 == null) {
                return -1
            }

            val sortOrder1 = o1.sortOrder
            val sortOrder2 = o2.sortOrder
            // Items with an explicit sortOrder come first, ordered by it; the rest fall back:
            // sessions to start time and everything else to title.
            if (sortOrder1 != null && sortOrder2 != null) {
                return sortOrder1.compareTo(sortOrder2)
            }
            if (sortOrder1 != null) return -1
            if (sortOrder2 != null) return 1

            // Start times are only compared when both items are sessions. A session compared with
            // a non-session item, or two non-session items, are ordered by title.
            val item1 = o1 as? PointrScheduleSessionItem
            val item2 = o2 as? PointrScheduleSessionItem
            if (item1 != null && item2 != null) {
                return item1.timeStart.compareTo(item2.timeStart)
            }
            return o1.title.compareTo(o2.title)
        }
    }
}
