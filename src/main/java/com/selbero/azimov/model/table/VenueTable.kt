package com.selbero.azimov.model.table

/**
 * Column names of the schedule database's venue table.
 */
object VenueTable {
    object VenueColumns {
        /** The venue's details display type (the kind of detail page it opens). */
        const val T_DETAILS_DISPLAY_TYPE = "details_display_type"
    }
}
