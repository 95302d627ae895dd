/*
 * A filter that ignores both the context and the item, returns its fixed result, and never needs a
 * location.
 */
package com.pritelor.pointr.domain.filters

import com.pritelor.pointr.domain.model.PointrScheduleItem

data class PointrScheduleItemAlwaysFilter(
    val result:Boolean = true
) : PointrScheduleItemFilter {
    override fun include(filterContext: PointrFilterContext, value:PointrScheduleItem) = result
    override fun requiresLocation() = false
}
