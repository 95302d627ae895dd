/*
 * Keeps the schedule items that the filter includes under the given context and preserves their
 * order. An empty list yields an empty list.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.filters.PointrFilterContext
import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.domain.model.PointrScheduleItem

class PointrScheduleItemFilterUseCase {

    fun apply(
        filterContext: PointrFilterContext,
        itemFilter: PointrScheduleItemFilter,
        collection: List<PointrScheduleItem>
    ): List<PointrScheduleItem> = collection.filter { item ->
        itemFilter.include(filterContext, item)
    }

}
