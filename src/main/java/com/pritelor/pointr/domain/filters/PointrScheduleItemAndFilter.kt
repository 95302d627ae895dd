/*
 * Combines child filters with logical AND. An item passes only if every child includes it.
 * Children are checked in list order, and checking stops at the first rejection.
 */
package com.pritelor.pointr.domain.filters

import com.pritelor.pointr.domain.model.PointrScheduleItem

data class PointrScheduleItemAndFilter(
    val children:List<PointrScheduleItemFilter>,
) : PointrScheduleItemFilter {
    override fun include(filterContext: PointrFilterContext, value:PointrScheduleItem): Boolean {
        if (children.isEmpty()) {
            return true
        }
        for (child in children) {
            if (!child.include(filterContext, value)) {
                return false
            }
        }
        return true
    }

    /**
     * A location is needed if any child needs one. An empty child list needs none.
     */
    override fun requiresLocation(): Boolean {
        if (children.isEmpty()) {
            return false
        }
        for (child in children) {
            if (child.requiresLocation()) {
                return true
            }
        }
        return false
    }
}
