package com.ralrelix.android;

import com.ralrelix.sdk.attributes.AttributeMap;

/**
 * A place defined on the server; filled by PlaceConverter through its setters.
 */
public class Place {

    private String identifier;
    private String name;
    private AttributeMap attributes;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the place has no attributes.
     */
    public AttributeMap getAttributes() {
        return attributes;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    void setName(String name) {
        this.name = name;
    }

    void setAttributes(AttributeMap attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return "Place[" + identifier + ", " + name + "]";
    }
}
