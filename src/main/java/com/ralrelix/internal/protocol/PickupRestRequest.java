/*
 * Plain mutable holder for a pickup status report: the pickup's place, state and attributes, the
 * current location, distance and time estimates, a reason string and an awaiting-item flag. Each
 * field is public and also has a getter and setter, so callers can fill it either way. Nothing
 * here checks or derives values, so the floats stay 0, the flag false and the references null
 * until they are set.
 */
package com.ralrelix.internal.protocol;

import java.util.Map;

public class PickupRestRequest {
	public Pickup pickup;
	public LocationUpdate currentLocation;
	public float etaDistance;
	public float etaTime;
	public String reason;
	public boolean awaitingItem;

	public LocationUpdate getCurrentLocation() {
		return currentLocation;
	}

	public float getEtaDistance() {
		return etaDistance;
	}

	public float getEtaTime() {
		return etaTime;
	}

	public void setEtaDistance(float etaDistance) {
		this.etaDistance = etaDistance;
	}

	public void setEtaTime(float etaTime) {
		this.etaTime = etaTime;
	}

	public void setCurrentLocation(LocationUpdate currentLocation) {
		this.currentLocation = currentLocation;
	}

	public Pickup getPickup() {
		return pickup;
	}

	public void setPickup(Pickup pickup) {
		this.pickup = pickup;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isAwaitingItem() {
		return awaitingItem;
	}

	public void setAwaitingItem(boolean awaitingItem) {
		this.awaitingItem = awaitingItem;
	}

	/**
	 * Nested carrier for the pickup itself; its state uses the public Pickup.State enum, the same
	 * type the state machine in this package returns.
	 */
	public static class Pickup {
		public String placeUuid;
		public com.ralrelix.android.Pickup.State state;
		public Map<String, String> attributes;

		public Map<String, String> getAttributes() {
			return attributes;
		}

		public void setAttributes(Map<String, String> attributes) {
			this.attributes = attributes;
		}

		public String getPlaceUuid() {
			return placeUuid;
		}

		public void setPlaceUuid(String placeUuid) {
			this.placeUuid = placeUuid;
		}

		public com.ralrelix.android.Pickup.State getState() {
			return state;
		}

		public void setState(com.ralrelix.android.Pickup.State state) {
			this.state = state;
		}
	}

}
