/*
 * Serializable bean for one communication: its content, how it was triggered, the place event and
 * visit it came from, and its delivery limits. It travels whole, for example as an intent extra
 * that PushHandlerService reads back. There is no logic, only fields with accessors. The
 * triggering place, event type, visit id and metadata have setters here but no getters.
 */
package com.ralrelix.internal.communication;

import com.ralrelix.internal.places.InternalAttribute;

import java.util.List;

/**
 * A communication (content shown to the user) as the SDK keeps it: what it says, where it leads, the place event
 * that triggered it and its delivery limits.
 */
public class InternalCommunication implements java.io.Serializable {

    /**
     * Only the kind of trigger is recorded; the class applies no rule based on it.
     */
    public enum CommunicationType {
        PLACE_TRIGGERED,
        INSTANT_PUSH,
        TIME_TRIGGERED
    }

    private CommunicationType type;
    private String identifier;
    private String title;
    private String description;
    private String contentUrl;
    private boolean renderWebview;
    private long expiryTimeInMillis;
    /**
     * The trigger context is kept as plain strings, not as references to the event or place
     * objects. It is written only through its setters.
     */
    private String triggeringPlaceIdentifier;
    private String triggeringPlaceEventType;
    private String visitID;
    /**
     * The frequency limit, delay and delivery date are stored as given; nothing here checks their
     * ranges or compares them with the clock.
     */
    private long frequencyLimitInHours;
    private long delayInSeconds;
    private long deliveryDate;
    /**
     * A free-form string that is never parsed here.
     */
    private String metaData;
    /**
     * For serialization, the list passed in must itself be serializable; InternalAttribute
     * elements are.
     */
    private List<InternalAttribute> attributes;

    public CommunicationType getType() {
        return type;
    }

    public void setType(CommunicationType type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isRenderWebview() {
        return renderWebview;
    }

    public void setRenderWebview(boolean renderWebview) {
        this.renderWebview = renderWebview;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    public void setTriggeringPlaceIdentifier(String triggeringPlaceIdentifier) {
        this.triggeringPlaceIdentifier = triggeringPlaceIdentifier;
    }

    public void setTriggeringPlaceEventType(String triggeringPlaceEventType) {
        this.triggeringPlaceEventType = triggeringPlaceEventType;
    }

    public void setVisitID(String visitID) {
        this.visitID = visitID;
    }

    public long getFrequencyLimitInHours() {
        return frequencyLimitInHours;
    }

    public void setFrequencyLimitInHours(long frequencyLimitInHours) {
        this.frequencyLimitInHours = frequencyLimitInHours;
    }

    public long getDelayInSeconds() {
        return delayInSeconds;
    }

    public void setDelayInSeconds(long delayInSeconds) {
        this.delayInSeconds = delayInSeconds;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public List<InternalAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show through this
     * object.
     */
    public void setAttributes(List<InternalAttribute> attributes) {
        this.attributes = attributes;
    }
}
