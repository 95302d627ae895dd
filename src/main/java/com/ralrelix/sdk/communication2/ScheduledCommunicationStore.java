/*
 * Persists ScheduledCommunication entries in SharedPreferences through BreadcrumbStore, keyed by
 * each entry's id. CommunicationProcessor builds that id, and ContentDescriptorCallback matches it
 * by place prefix.
 */
package com.ralrelix.sdk.communication2;

import android.content.SharedPreferences;

import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.sdk.storage.BreadcrumbStore;

public final class ScheduledCommunicationStore extends BreadcrumbStore {

    public ScheduledCommunicationStore(SharedPreferences store) {
        super(store, ScheduledCommunication.class);
    }

    @Override
    public final Object getKey(Object item) {
        return ((ScheduledCommunication) item).getId();
    }

}
