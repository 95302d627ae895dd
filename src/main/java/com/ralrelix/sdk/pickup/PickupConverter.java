/*
 * Copies an internal pickup's identifier, place identifier, attributes, state and time of last
 * pending server change request into a public Pickup through its builder; PickupMonitor.getPickups
 * uses it for every stored pickup.
 */
package com.ralrelix.sdk.pickup;

import com.ralrelix.android.Pickup;
import com.ralrelix.internal.orders.InternalPickup;

public final class PickupConverter {

	public static Pickup toPickup(InternalPickup pickup) {
		return new Pickup.PickupBuilder().identifier(pickup.getPickupUuid())
				.placeIdentifier(pickup.getPlaceUuid())
				.attributes(pickup.getAttributes())
				.state(pickup.getState())
				.timeOfLastServerRequest(pickup.getTimeOfLastPendingServerChangeRequest())
				.build();
	}
}
