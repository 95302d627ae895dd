package com.ralrelix.sdk.places;

import com.qsl.faar.protocol.OrganizationPlace;

import java.util.List;

/**
 * Told the geofenced places each time the place list changes.
 */
public interface PlacesListener {
    void onPlacesUpdated(List<OrganizationPlace> list);
}
