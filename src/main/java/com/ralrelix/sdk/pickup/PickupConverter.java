package com.ralrelix.sdk.pickup;

import com.ralrelix.android.Pickup;
import com.ralrelix.internal.orders.InternalPickup;

public final class PickupConverter {

	public static Pickup toPickup(InternalPickup obj) {
		// Copies the stored fields into the public Pickup type, including the time of the last
		// pending server change.
		return new Pickup.PickupBuilder().identifier(obj.getPickupUuid())
				.placeIdentifier(obj.getPlaceUuid())
				.attributes(obj.getAttributes())
				.state(obj.getState())
				.timeOfLastServerRequest(obj.getTimeOfLastPendingServerChangeRequest())
				.build();
	}
}
