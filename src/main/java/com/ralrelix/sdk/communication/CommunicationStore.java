package com.ralrelix.sdk.communication;

import android.content.SharedPreferences;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.sdk.logging.Logger2;
import com.ralrelix.sdk.storage.BreadcrumbStore;

public final class CommunicationStore extends BreadcrumbStore<InternalCommunication, String> {

	public static final Logger2 log = new Logger2(CommunicationStore.class.getName());

	public CommunicationStore(SharedPreferences preferences) {
		super(preferences, InternalCommunication.class);
		load();
	}

	@Override
	public final String getKey(InternalCommunication value) {
		return value.getIdentifier();
	}
}
