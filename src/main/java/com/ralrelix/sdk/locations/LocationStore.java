/*
 * Keeps Location objects in an EncryptedMapStore backed by shared preferences, keying each entry
 * by the location's id, which getKey extracts.
 */
package com.ralrelix.sdk.locations;

import android.content.SharedPreferences;

import com.ralrelix.location.established.Location;
import com.ralrelix.sdk.storage.EncryptedMapStore;

public final class LocationStore extends EncryptedMapStore {

	public LocationStore(String encryptionKey, SharedPreferences prefs) throws Exception {
		super(encryptionKey, prefs, Location.class);
	}

	@Override
	public final Object getKey(Object object) {
		return ((Location) object).getId();
	}
}
