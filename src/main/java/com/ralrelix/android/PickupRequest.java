/*
 * Holds the place UUID, customer ID and string attributes of a pickup request, built only through
 * Builder, whose build() checks the inputs and copies the builder's values into a new request that
 * the getters then expose unchanged.
 */
package com.ralrelix.android;

import com.ralrelix.proguard.Keep;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Data structure that contains parameters for a pickup request
 */

public class PickupRequest implements Keep {

    private String placeUuid;
    private String customerId;
    private Map<String, String> attributes;

    private PickupRequest() {
    }


    /** Getters **/

    public Map<String, String> getAttributes() {
        // Never null for a built request, because build() sets either an empty map or the
        // builder's own map.
        return attributes;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getPlaceUuid() {
        return placeUuid;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public String customerId;
        public String placeUuid;
        public Map<String, String> attributes;

        public Builder(){
        }

        public Builder customerId(String customerId){
            this.customerId = customerId;
            return this;
        }

        public Builder placeUuid(String placeUuid) {
            this.placeUuid = placeUuid;
            return this;
        }

        public Builder attributes(Map<String, String> attributes) {
            this.attributes = attributes;
            return this;
        }

        /**
         * Creates a HashMap on the first call, so attribute("a","1") followed by
         * attribute("b","2") leaves both entries in one map.
         */
        public Builder attribute(String key, String value) {
            if (this.attributes == null)
                this.attributes = new HashMap<String, String>();
            this.attributes.put(key, value);
            return this;
        }

        public PickupRequest build() {
            // Only placeUuid is required; customerId and attributes may stay unset.
            Objects.requireNonNull(placeUuid);
            PickupRequest pickupRequest = new PickupRequest();
            if (attributes == null) {
                // The empty map is given to the request only, so the builder can still take
                // attribute() calls afterwards.
                pickupRequest.attributes = Collections.emptyMap();
            } else {
                // A null key can get in through attribute(null, v), since HashMap accepts one;
                // build() rejects it here instead of passing it on.
                for (String key : attributes.keySet()) {
                    if (key == null) {
                        throw new NullPointerException("Pickup attribute keys may not be null");
                    }
                }
            }
            pickupRequest.placeUuid = this.placeUuid;
            pickupRequest.customerId = this.customerId;
            // The request keeps the same map object as the builder, not a copy, so attribute()
            // calls made on this builder after build() also show up in this request.
            if (this.attributes != null)
                pickupRequest.attributes = this.attributes;
            return pickupRequest;
        }

    }
}
