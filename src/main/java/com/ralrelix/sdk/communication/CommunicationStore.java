/*
 * Keeps InternalCommunication values in a preference-backed store keyed by each value's
 * identifier, and calls load() during construction so the store is filled before any caller uses
 * it.
 */
package com.ralrelix.sdk.communication;

import android.content.SharedPreferences;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.BreadcrumbStore;

public final class CommunicationStore extends BreadcrumbStore<InternalCommunication, String> {

	public static final SdkLogger log = new SdkLogger(CommunicationStore.class.getName());

	public CommunicationStore(SharedPreferences preferences) {
		super(preferences, InternalCommunication.class);
		load();
	}

	/**
	 * Two communications with the same identifier map to the same key.
	 */
	@Override
	public final String getKey(InternalCommunication value) {
		return value.getIdentifier();
	}
}
