package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.logging.Logger2;
import com.ralrelix.sdk.placeevents.EventListener;
import com.ralrelix.sdk.placeevents.EventPublisher;
import com.ralrelix.sdk.placeevents.EventRecord;
import com.ralrelix.sdk.placeevents.EventSink;
import com.ralrelix.sdk.placeevents.EventStore;
import com.ralrelix.sdk.util.SnapshotIterator;
import com.qsl.faar.protocol.OrganizationPlace;
import com.qsl.faar.protocol.OrganizationPlaceEvent;
import com.qsl.faar.protocol.Place;
import com.qsl.faar.protocol.PlaceEventType;

import java.util.Iterator;

/**
 * Turns a place constraint into a stored OrganizationPlaceEvent and an EventRecord sent to every
 * listener of the publisher.
 */
final public class PlaceEventDispatcher {
	public static final Logger2 logger = new Logger2((PlaceEventDispatcher.class).getName());

	public final EventSink eventSink;

	public PlaceEventDispatcher(EventSink eventSink) {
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
		// The cast assumes eventSink is an EventPublisher; any other EventSink throws
		// ClassCastException here.
		EventPublisher impl = (EventPublisher) eventSink;

		OrganizationPlaceEvent event = new OrganizationPlaceEvent();
		event.setOrganizationId(orgId);
		event.setPlaceId(placeId);
		event.setTime(time);
		event.setType(eventType.name());

		EventRecord geoEvent = new EventRecord();
		event.getOrganizationId();
		geoEvent.placeId = event.getPlaceId();
		geoEvent.time = event.getTime();
		// Only AT and LEFT get a type code (1 and 2); any other event type keeps the EventRecord
		// default.
		if ("AT".equals(event.getType())) {
			geoEvent.type = 1;
		} else if ("LEFT".equals(event.getType())) {
			geoEvent.type = 2;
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

		EventStore queue = impl.queue;
		// The event is cached under its key before any listener runs, so a listener that throws
		// does not keep it out of the store.
		queue.cache.put(queue.keyFor(event), event);

		Iterator<EventListener> iterator = impl.listeners.iterator();
		while (true) {
			// The iterator must be a SnapshotIterator, otherwise this cast throws.
			SnapshotIterator snapshotIterator = (SnapshotIterator) iterator;
			if (!snapshotIterator.hasNext()) {
				return;
			}
			Object current = snapshotIterator.current;
			snapshotIterator.advance();
			EventListener listener = (EventListener) current;

			try {
				listener.onEvent(geoEvent);
			} catch (Exception listenerError) {
				// a failing listener does not stop delivery to the others
			}
		}
	}
}
