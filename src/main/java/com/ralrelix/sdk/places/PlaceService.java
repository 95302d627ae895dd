package com.ralrelix.sdk.places;

import com.qsl.faar.protocol.OrganizationPlace;

import java.util.List;

/**
 * The places that have a geofence.
 */
public interface PlaceService {
    List<OrganizationPlace> getPlaces();
}
