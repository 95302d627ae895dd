package com.selbero.azimov.fragments;

import com.selbero.azimov.model.Prefs;

/**
 * The venue filter of the map: whether only favourite venues show. Screens that show venues
 * subscribe to its changes.
 */
public class VenueFilter_F extends AzimovFragmentImpl {

    static final String PREF_FAVOURITES_FILTER = "venue_filter_favourites";

    public static boolean isFavouritesFilterOn() {
        return Prefs.getInstance().get(PREF_FAVOURITES_FILTER, false);
    }

    /** A screen told when the venue filter changes. */
    public interface VenueFilterSubscriber {

        void onVenueFilterUpdated(VenueFilterUpdated event);

        /** Bus event: the venue filter changed. */
        class VenueFilterUpdated {
        }
    }
}
