/*
 * Wires the REST client, URL builder, app config and communication manager together so that
 * communications for a place event can be fetched from the server. fetchPlaceCommunications runs a
 * GET off the caller's thread and passes the resulting descriptors to a ContentDescriptorCallback.
 * That callback converts the descriptors, saves them with the manager and then reports to the
 * caller's callback. The constructor does not set executor, so it must be assigned before any
 * fetch is started.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.GetCall;
import com.ralrelix.sdk.rest.RestException;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.storage.AppConfig;
import com.qsl.faar.protocol.content.ContentDescriptor;

import java.util.concurrent.Executor;

public final class CommunicationContext {

    public static final SdkLogger logger = new SdkLogger(CommunicationContext.class.getName());

    public ClientHandle store;
    public UrlProvider gateway;
    public AppConfig cache;
    public CommunicationManager manager;
    /** Where the server calls run (off the caller's thread). */
    public Executor executor;

    /**
     * The parameter order differs from the field order: the URL provider comes first, then the
     * client handle.
     */
    public CommunicationContext(UrlProvider gw, ClientHandle _store, AppConfig _cache, CommunicationManager _manager) {

        store = _store;
        gateway = gw;
        cache = _cache;
        manager = _manager;

    }

    /**
     * Fetches the communications the server holds for a place event; the callback gets them as
     * InternalCommunications (saved with the manager) or the error.
     */
    public void fetchPlaceCommunications(final InternalPlaceEvent placeEvent, ResponseCallback callback) {
        final ContentDescriptorCallback contentCallback = new ContentDescriptorCallback(this,
                InternalCommunication.CommunicationType.PLACE_TRIGGERED, placeEvent, callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContentDescriptor[] descriptors;
                try {
                    // The path is built from "places", the place UUID, "communications" and the
                    // event type string, and the response is deserialized straight into a
                    // descriptor array.
                    descriptors = new GetCall<ContentDescriptor[]>(store).execute(gateway.buildUserUrl("places",
                            placeEvent.getPlaceUuid(), "communications", placeEvent.getEventTypeAsString()),
                            null, null, ContentDescriptor[].class);
                } catch (RestException e) {
                    logger.w("Unable to fetch communications: " + e.getMessage());
                    // The status code and body from the RestException are passed through to the
                    // caller unchanged, and nothing is saved.
                    contentCallback.onError(e.statusCode, e.body);
                    return;
                }
                // A null body is turned into an empty array. onSuccess then builds no
                // communications, but it still cancels opposite-event schedules for the place and
                // saves an empty list.
                contentCallback.onSuccess(descriptors == null ? new ContentDescriptor[0] : descriptors);
            }
        });
    }

}
