/*
 * setPlaces keeps only the downloaded places that have a circle or polygon fence. It copies their
 * id, organization, uuid, name and fences into new OrganizationPlaces, swaps the list in, and
 * tells each listener. Finally it asks the location controller, when one is set, to update its
 * state. getPlaces and findByUuid read the volatile field. That field is replaced whole rather
 * than edited here, so a reader sees either the old list or the new one.
 */
package com.ralrelix.sdk.places;

import com.ralrelix.internal.places.InternalPlace;
import com.ralrelix.sdk.location.LocationController;
import com.ralrelix.sdk.storage.PlacesHandlerRegistry;
import com.qsl.faar.protocol.OrganizationPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The downloaded places that carry a geofence (circle or polygon), as OrganizationPlaces; each new place list is
 * told to the registered listeners and the location controller re-checks its state.
 */
public final class PlaceServiceImpl implements PlaceService, PlacesHandlerRegistry {

    public final List<PlacesListener> listeners = new CopyOnWriteArrayList<>();
    public volatile List<OrganizationPlace> places = new ArrayList<>();
    public LocationController locationController;

    @Override
    public void register(PlacesListener listener) {
        listeners.add(listener);
    }

    public void setLocationController(LocationController locationController) {
        this.locationController = locationController;
    }

    @Override
    public List<OrganizationPlace> getPlaces() {
        return places;
    }

    /**
     * A linear scan that returns the first place with the uuid, or null when none has it.
     */
    public OrganizationPlace findByUuid(String uuid) {
        for (OrganizationPlace place : places) {
            if (place.getUuid().equals(uuid)) {
                return place;
            }
        }
        return null;
    }

    /**
     * Takes the places just downloaded.
     */
    public void setPlaces(List<InternalPlace> downloaded) {
        List<OrganizationPlace> fenced = new ArrayList<>();
        for (InternalPlace place : downloaded) {
            if (place.getGeoFenceCircle() == null && place.getGeoFencePolygon() == null) {
                continue;
            }
            OrganizationPlace organizationPlace = new OrganizationPlace();
            organizationPlace.setId(place.getId());
            organizationPlace.setOrganizationId(place.getOrganizationId());
            organizationPlace.setUuid(place.getUuid());
            organizationPlace.setName(place.getName());
            organizationPlace.setGeoFenceCircle(place.getGeoFenceCircle());
            organizationPlace.setGeoFencePolygon(place.getGeoFencePolygon());
            fenced.add(organizationPlace);
        }
        // The list is published before the listeners run, so a listener that calls getPlaces
        // already sees the new places.
        places = fenced;
        for (PlacesListener listener : listeners) {
            listener.onPlacesUpdated(fenced);
        }
        // The controller is optional. Until setLocationController is called, an update ends after
        // the listeners.
        if (locationController != null) {
            locationController.updateState();
        }
    }
}
