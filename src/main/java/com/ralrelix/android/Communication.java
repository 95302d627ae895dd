/*
 * Holds a communication's identifier, text, URL, expiry and delivery times and attributes; the
 * public getters give the app read access, while the setters are package-private so only code in
 * this package can fill it.
 */
package com.ralrelix.android;

import com.ralrelix.sdk.attributes.AttributeMap;

/**
 * A communication (content sent to the user) as the app sees it; filled by CommunicationConverter through its
 * setters.
 */
public class Communication {

    private String identifier;
    private String title;
    private String description;
    private String url;
    /**
     * Both times are primitive longs, so each reads 0 until its setter runs.
     */
    private long expiryTimeInMillis;
    private long deliveryDate;
    private AttributeMap attributes;

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getURL() {
        return url;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    /**
     * Null when the communication has no attributes.
     */
    public AttributeMap getAttributes() {
        return attributes;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setURL(String url) {
        this.url = url;
    }

    void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    void setAttributes(AttributeMap attributes) {
        this.attributes = attributes;
    }
}
