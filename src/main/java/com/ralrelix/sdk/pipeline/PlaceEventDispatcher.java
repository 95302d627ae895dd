package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.placeevent.PlaceEvent;
import com.ralrelix.sdk.placeevent.PlaceEventCache;
import com.ralrelix.sdk.placeevent.PlaceEventListener;
import com.ralrelix.sdk.placeevent.PlaceEventManager;
import com.ralrelix.sdk.placeevent.PlaceEventSubscriber;
import com.ralrelix.sdk.util.SnapshotIterator;
import com.qsl.faar.protocol.OrganizationPlace;
import com.qsl.faar.protocol.OrganizationPlaceEvent;
import com.qsl.faar.protocol.Place;
import com.qsl.faar.protocol.PlaceEventType;

import java.util.Iterator;

/**
 * Turns a place constraint into a stored OrganizationPlaceEvent and a PlaceEvent sent to every
 * listener of the place event manager.
 */
final public class PlaceEventDispatcher {
	public static final SdkLogger logger = new SdkLogger((PlaceEventDispatcher.class).getName());

	public final PlaceEventSubscriber eventSink;

	public PlaceEventDispatcher(PlaceEventSubscriber eventSink) {
		this.eventSink = eventSink;
	}

	/**
	 * Events whose place is not an OrganizationPlace are dropped without a word.
	 */
	public final void handleLocationEvent(final Constraint lf) {
		String.format("Location Event : %s", lf.toString());
		Place place = lf.place;
		if(!(place instanceof OrganizationPlace)) {
			return;
		}
		OrganizationPlace organizationPlace = (OrganizationPlace) place;
		Long orgId = organizationPlace.getOrganizationId();
		Long placeId = organizationPlace.getId();
		PlaceEventType eventType = lf.type;
		Long time = lf.time;
		double latitude = lf.latitude;
		double longitude = lf.longitude;
		// The cast assumes eventSink is a PlaceEventManager; any other subscriber throws
		// ClassCastException here.
		PlaceEventManager impl = (PlaceEventManager) eventSink;

		OrganizationPlaceEvent event = new OrganizationPlaceEvent();
		event.setOrganizationId(orgId);
		event.setPlaceId(placeId);
		event.setTime(time);
		event.setType(eventType.name());

		PlaceEvent geoEvent = new PlaceEvent();
		event.getOrganizationId();
		geoEvent.placeId = String.valueOf(event.getPlaceId());
		geoEvent.time = event.getTime();
		// Only AT and LEFT get a type code (1 and 2); any other event type keeps the PlaceEvent
		// default.
		if ("AT".equals(event.getType())) {
			geoEvent.eventType = 1;
		} else if ("LEFT".equals(event.getType())) {
			geoEvent.eventType = 2;
		}

		// Additional Place event info
		geoEvent.placeUuid = organizationPlace.getUuid();
		geoEvent.latitude = latitude;
		geoEvent.longitude = longitude;
		// If there is no circle fence the polygon fence is read, so a place with neither throws
		// NullPointerException.
		if (organizationPlace.getGeoFenceCircle() != null) {
			geoEvent.fenceUuid = organizationPlace.getGeoFenceCircle().getUuid();
		} else {
			geoEvent.fenceUuid = organizationPlace.getGeoFencePolygon().getUuid();
		}

		PlaceEventCache queue = impl.cache;
		// The event is cached under its key before any listener runs, so a listener that throws
		// does not keep it out of the store.
		queue.put(event);

		Iterator<PlaceEventListener> iterator = impl.listeners.iterator();
		while (true) {
			// The iterator must be a SnapshotIterator, otherwise this cast throws.
			SnapshotIterator snapshotIterator = (SnapshotIterator) iterator;
			if (!snapshotIterator.hasNext()) {
				return;
			}
			Object current = snapshotIterator.current;
			snapshotIterator.advance();
			PlaceEventListener listener = (PlaceEventListener) current;

			try {
				listener.onPlaceEvent(geoEvent);
			} catch (Exception listenerError) {
				// a failing listener does not stop delivery to the others
			}
		}
	}
}
