/*
 * Contract for schedule item predicates, reporting whether they consult the user location.
 */
package com.pritelor.pointr.domain.filters

import com.pritelor.pointr.domain.model.PointrScheduleItem

interface PointrScheduleItemFilter {
    fun include(filterContext: PointrFilterContext, value:PointrScheduleItem): Boolean
    fun requiresLocation(): Boolean
}
