/*
 * Turns the server's content descriptors for a place event into InternalCommunication objects and
 * completes the caller's callback with them. Before saving, it removes scheduled communications
 * for the same place that belong to the opposite event type. It then saves the new communications
 * through the manager and only after that reports success. Errors skip all of this and are
 * forwarded unchanged. Instances are created by CommunicationContext.fetchPlaceCommunications, one
 * for each request.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.communication.services.ScheduledCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.places.InternalAttribute;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.qsl.faar.protocol.content.ContentAttributes;
import com.qsl.faar.protocol.content.ContentDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ContentDescriptorCallback implements ResponseCallback<ContentDescriptor[]> {
    public final InternalCommunication.CommunicationType communicationType;
    public final InternalPlaceEvent placeEvent;
    public final ResponseCallback callback;
    public final CommunicationContext context;

    public ContentDescriptorCallback(CommunicationContext context, InternalCommunication.CommunicationType type, InternalPlaceEvent event, ResponseCallback cb) {
        this.context = context;
        communicationType = type;
        placeEvent = event;
        callback = cb;
    }

    @Override
    public final void onSuccess(ContentDescriptor[] result) {
        // Every communication built here gets the same type and the place details of the same
        // event.
        InternalCommunication.CommunicationType type = communicationType;
        InternalPlaceEvent event = placeEvent;
        ArrayList<InternalCommunication> communications = new ArrayList<InternalCommunication>();

        for (ContentDescriptor contentDescriptor : result) {
            InternalCommunication communication = new InternalCommunication();
            communication.setType(type);
            communication.setTitle(contentDescriptor.getTitle());
            communication.setDescription(contentDescriptor.getDescription());
            communication.setExpiryTimeInMillis(contentDescriptor.getExpires());
            communication.setIdentifier(contentDescriptor.getUuid());

            communication.setContentUrl(contentDescriptor.getContentUrl());
            Boolean renderWebview = contentDescriptor.getRenderWebView();
            communication.setRenderWebview(renderWebview == null ? false : renderWebview.booleanValue());

            // The event's place must be non-null, because its UUID and visit id are read for every
            // descriptor.
            communication.setTriggeringPlaceIdentifier(event.getInternalPlace().getUuid());
            communication.setTriggeringPlaceEventType(event.getEventTypeAsString());
            communication.setVisitID(event.getInternalPlace().getVisitID());

            // A null frequency limit or delay leaves the communication's default in place.
            if (contentDescriptor.getFrequencyLimitInHours() != null)
                communication.setFrequencyLimitInHours(contentDescriptor.getFrequencyLimitInHours());

            if (contentDescriptor.getDelayInSeconds() != null)
                communication.setDelayInSeconds(contentDescriptor.getDelayInSeconds());

            ContentAttributes attrs = contentDescriptor.getContentAttributes();
            List<InternalAttribute> communicationAttributes = new ArrayList<InternalAttribute>();
            // getContentAttributes must return non-null. A null attribute map produces an empty
            // list rather than leaving attributes unset.
            Map<String, String> avps = attrs.getAttributes();
            if (avps != null) {
                Iterator<String> iter = avps.keySet().iterator();
                while (iter.hasNext()) {
                    InternalAttribute attr = new InternalAttribute();
                    String key = iter.next();
                    attr.setKey(key);
                    attr.setValue(avps.get(key));
                    communicationAttributes.add(attr);
                }
            }
            communication.setAttributes(communicationAttributes);

            communications.add(communication);
        }

        // cancel scheduled communications of this place that were scheduled for the opposite event
        CommunicationManager manager = context.manager;
        String placeId = placeEvent.getPlaceUuid();
        InternalPlaceEvent.InternalPlaceEventType placeEventType = placeEvent.getEventType();
        if (placeEventType != null) {
            try {
                Iterator<ScheduledCommunication> scheduled = manager.scheduledStore.iterate();
                while (scheduled.hasNext()) {
                    ScheduledCommunication sc = scheduled.next();
                    // This relies on the id format written by CommunicationProcessor, which is the
                    // place UUID, an underscore and a random UUID.
                    if (sc.getId().startsWith(placeId)) {
                        InternalPlaceEvent.InternalPlaceEventType scheduledType = sc.getPlaceEvent().getEventType();
                        InternalPlaceEvent.InternalPlaceEventType expected;
                        if (placeEventType == InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT) {
                            expected = InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT;
                        } else if (placeEventType == InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT) {
                            expected = InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT;
                        } else {
                            expected = null;
                        }

                        if (scheduledType == expected) {
                            try {
                                manager.scheduledStore.remove(sc.getId());
                            } catch (IOException e) {
                                CommunicationManager.errorLogger.logger.error("Unable to limit communication {}", new Object[]{sc.getCommunicationId()});
                            }
                        }
                    }
                }
            } catch (IOException e) {
                CommunicationManager.errorLogger.logger.error("Unable to cancel potential scheduled communications {}", new Object[0]);
            }
        }

        // process the results
        context.manager.saveCommunications(communications);
        callback.onSuccess(communications);
    }

    /**
     * Nothing is saved or cancelled on error.
     */
    @Override
    public final void onError(int errorCode, String message) {
        callback.onError(errorCode, message);
    }

}
