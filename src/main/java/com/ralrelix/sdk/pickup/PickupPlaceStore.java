/*
 * Persists pickup places in the preferences it is given, keyed by each place's identifier, through
 * the shared BreadcrumbStore behaviour.
 */
package com.ralrelix.sdk.pickup;

import android.content.SharedPreferences;

import com.ralrelix.internal.orders.PickupPlace;
import com.ralrelix.sdk.storage.BreadcrumbStore;

public final class PickupPlaceStore extends BreadcrumbStore<PickupPlace, String> {

	public PickupPlaceStore(final SharedPreferences preferences) {
		super(preferences, PickupPlace.class);
	}

	@Override
	public final String getKey(final PickupPlace place) {
		return place.getIdentifier();
	}
}
