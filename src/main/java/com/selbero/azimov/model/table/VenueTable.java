package com.selbero.azimov.model.table;

/**
 * Column names of the schedule database's venue table.
 */
public final class VenueTable {

    private VenueTable() {
    }

    public static final class VenueColumns {

        /** The venue's details display type (which details screen layout it uses). */
        public static final String T_DETAILS_DISPLAY_TYPE = "venue.details_display_type";

        private VenueColumns() {
        }
    }
}
