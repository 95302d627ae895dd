/*
 * Two possible sources for venue schedule items, named like the highlight type objects.
 */
package com.pritelor.pointr.presentation.model

enum class VenueScheduleItemsSourceType {
    MyAgenda,
    Recommendations,
}
