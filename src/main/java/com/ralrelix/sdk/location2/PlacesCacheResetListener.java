/*
 * On each places update, asks its handler to refresh; for LocationEventDispatcher that re-runs the
 * last location sample. The list itself is ignored.
 */
package com.ralrelix.sdk.location2;

import com.ralrelix.sdk.location.LocationHandler;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.places.PlacesListener;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.List;

public final class PlacesCacheResetListener implements PlacesListener {

    public static final SdkLogger logger = new SdkLogger(PlacesCacheResetListener.class.getName());

    public LocationHandler handler;

    public PlacesCacheResetListener(LocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onPlacesUpdated(List<OrganizationPlace> list) {
        logger.getClass();
        this.handler.refresh();
    }
}
