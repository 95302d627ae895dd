/*
 * Holds an immutable selection state for map highlights: a list of options, each with its own
 * filter chips and a load state for its data. Every change returns a new copy, so callers must
 * keep the returned instance. Activating an option resets all filters; filter toggling and the
 * filter lookups only look inside active options.
 */
package com.pritelor.pointr.presentation.model

import androidx.annotation.ColorInt
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.presentation.bottomsheet.quickactions.QuickActionListItemViewModel
import com.brabevel.core.poi.models.Poi
import java.util.UUID

data class PointrMapHighlightsUI(val items: List<PointrMapHighlightOptionUI> = emptyList()) {

    /**
     * Checks only the first option of that type; false when no option has it.
     */
    fun isActive(type: PointrMapHighlightType): Boolean {
        return this.items.firstOrNull {
            it.type == type
        }?.active ?: false
    }

    /**
     * Returns null when nothing is active, for example after activateHighlights(null).
     */
    fun findActive(): PointrMapHighlightOptionUI? {
        return this.items.firstOrNull {
            it.active
        }
    }

    fun hasType(type: PointrMapHighlightType): Boolean {
        return this.items.any {
            it.type == type
        }
    }

    /**
     * Passing null deactivates every option, since no type equals null. Filters of every option
     * are cleared, so filter state never carries over to the next highlight.
     */
    fun activateHighlights(type: PointrMapHighlightType?): PointrMapHighlightsUI {
        return this.copy(items = this.items.map { current ->
            current.copy(
                    active = (current.type == type), // Activate the highlight
                    filters = current.filters.map { it.copy(active = false) } // Deactivate all filters
            )
        })
    }

    /**
     * Other active filters are not cleared, so several can be on at once: with A on and B off,
     * toggling B leaves both on. Filters of inactive options stay as they are.
     */
    fun toggleHighlightFilter(filterId: String): PointrMapHighlightsUI {
        return this.copy(items = this.items.map { current ->
            val finalFilters = if (current.active) {
                current.filters.map {
                    if (it.id == filterId) {
                        // Toggle the state of the filter
                        it.copy(active = !it.active)
                    } else {
                        it
                    }
                }
            } else {
                current.filters
            }

            current.copy(filters = finalFilters)
        })
    }

    fun findActiveFilter(filterId: String): PointrMapHighlightFilterUI? {
        return this.items
                .filter { it.active }
                .flatMap { it.filters }
                .firstOrNull { it.id == filterId && it.active }
    }

    /**
     * Returns the first active filter in an active option whose value needs a location, or null if
     * there is none.
     */
    fun findActiveLocationFilter(): PointrMapHighlightFilterUI? {
        return this.items
                .filter { it.active }
                .flatMap { it.filters }
                .firstOrNull { it.active && it.value.requiresLocation() }
    }

    data class PointrMapHighlightOptionUI(
            val type: PointrMapHighlightType,
            val active: Boolean = false,
            val filters: List<PointrMapHighlightFilterUI> = emptyList(),
            val data: PointrMapHighlightData = PointrMapHighlightData.Uninitialized
    ) {

        /**
         * Null while the data is Uninitialized or Loading.
         */
        fun dataIfSuccess(): PointrMapHighlightData.Success? {
            return this.data as? PointrMapHighlightData.Success
        }
    }

    sealed interface PointrMapHighlightData {

        data object Uninitialized : PointrMapHighlightData
        data object Loading : PointrMapHighlightData
        data class Success(
                val highlightItems: List<HighlightItem>,
                val listItems: List<QuickActionListItemViewModel>
        ) : PointrMapHighlightData {

            /**
             * Matches on venue.originalSerial. The first match wins, and the result is null if
             * nothing matches.
             */
            fun find(venueOriginalSerial: String): HighlightItem? {
                return this.highlightItems.firstOrNull {
                    it.venue.originalSerial == venueOriginalSerial
                }
            }
        }
    }

    data class PointrMapHighlightFilterUI(
            val id: String = UUID.randomUUID().toString(),
            val text: String,
            @ColorInt val color: Int?,
            @ColorInt val activeColor: Int?,
            @ColorInt val textColor: Int?,
            @ColorInt val textActiveColor: Int?,
            @ColorInt val borderColor: Int?,
            @ColorInt val borderActiveColor: Int?,
            val active: Boolean = false,
            val value: PointrScheduleItemFilter,
            val analyticsId: String? = null
    )

    data class HighlightItem(
        val venue: VenueDataUI,
        val poi: Poi?,
        val scheduleItems: List<PointrScheduleItem>? = null
    ) {

        /**
         * Null when scheduleItems is null or no identifier matches.
         */
        fun findRelatedEntity(id: ObjectIdentifier): PointrScheduleItem? {
            return this.scheduleItems?.firstOrNull { it.identifier == id }
        }
    }
}
