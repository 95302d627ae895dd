/*
 * Persists monitored pickups in the preferences it is given, keyed by pickup UUID, the same key
 * that PickupMonitor.findPickup looks up.
 */
package com.ralrelix.sdk.pickup;

import android.content.SharedPreferences;

import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.sdk.storage.BreadcrumbStore;

public final class PickupStore extends BreadcrumbStore<InternalPickup, String> {

	public PickupStore(final SharedPreferences preferences) {
		super(preferences, InternalPickup.class);
	}

	@Override
	public final String getKey(final InternalPickup pickup) {
		return pickup.getPickupUuid();
	}
}
