/*
 * Builds arrival and departure InternalPlaceEvents from an InternalPlace's visit data. It also
 * maps either kind into an OrganizationPlaceEvent tagged with an organization id. Arrival events
 * carry only the entry time and the place identity. Departure events also record the exit time,
 * the fence that triggered the departure, and the coordinates.
 */
package com.ralrelix.sdk.places;

import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.places.InternalPlace;
import com.qsl.faar.protocol.OrganizationPlaceEvent;

public final class PlaceEvents {

    /**
     * Departure time, fence type, fence id and coordinates are never set here, so they keep
     * whatever defaults InternalPlaceEvent has.
     */
    public static InternalPlaceEvent toArrivalEvent(InternalPlace place) {
        InternalPlaceEvent event = new InternalPlaceEvent();

        event.setArrivalTimeMillis(place.getEntryTimeMillis());
        event.setEventType(InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT);
        event.setPlaceUuid(place.getUuid());
        event.setPlaceId(place.getId());
        event.setInternalPlace(place);
        return event;
    }

    /**
     * The beaconKey is stored as the fence id, whatever the fence type.
     */
    public static InternalPlaceEvent toDepartureEvent(InternalPlace place, InternalPlaceEvent.InternalPlaceEventFenceType fenceType,
                                                      String beaconKey,
                                                      double latitude,
                                                      double longitude) {
        InternalPlaceEvent event = new InternalPlaceEvent();
        event.setArrivalTimeMillis(place.getEntryTimeMillis());
        event.setDepartureTimeMillis(place.getExitTimeMillis());
        event.setEventType(InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT);
        event.setPlaceUuid(place.getUuid());
        event.setPlaceId(place.getId());
        event.setFenceType(fenceType);
        event.setFenceId(beaconKey);
        event.setLatitude(latitude);
        event.setLongitude(longitude);
        event.setInternalPlace(place);
        return event;
    }

    /**
     * Latitude and longitude are copied as-is, so for an arrival built by toArrivalEvent they are
     * the event's unset defaults.
     */
    public static OrganizationPlaceEvent toOrganizationEvent(final InternalPlaceEvent event, final Long organizationId) {

        OrganizationPlaceEvent organizationPlaceEvent = new OrganizationPlaceEvent();
        organizationPlaceEvent.setOrganizationId(organizationId);
        organizationPlaceEvent.setPlaceId(event.getPlaceId());
        organizationPlaceEvent.setLatitude(event.getLatitude());
        organizationPlaceEvent.setLongitude(event.getLongitude());
        // Only ARRIVE_EVENT maps to "AT" with the arrival time. Every other type, including
        // DEPART_EVENT, maps to "LEFT" with the departure time. A null event type throws
        // NullPointerException here.
        if (event.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT)) {
            organizationPlaceEvent.setType("AT");
            organizationPlaceEvent.setTime(event.getArrivalTimeMillis());
        } else {
            organizationPlaceEvent.setType("LEFT");
            organizationPlaceEvent.setTime(event.getDepartureTimeMillis());
        }

        return organizationPlaceEvent;
    }
}
