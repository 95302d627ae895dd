package com.ralrelix.android;

import com.ralrelix.proguard.Keep;

import java.util.Map;

/**
 * A pickup order as the app sees it: its identifier, the place it is picked up at, the app's attributes, its state
 * and the time of the oldest state change not yet confirmed by the server (0 when in sync).
 */
public final class Pickup implements Keep {

    /**
     * The states of a pickup, from creation to its end.
     */
    public enum State {
        OPEN,
        ON_THE_WAY,
        ARRIVED,
        AWAITING,
        ARRIVAL_CONFIRMED,
        COMPLETED,
        CANCELLED
    }

    private String identifier;
    private String placeIdentifier;
    private Map<String, String> attributes;
    private State state;
    private long timeOfLastServerRequest;

    private Pickup() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPlaceIdentifier() {
        return placeIdentifier;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public State getState() {
        return state;
    }

    public long getTimeOfLastServerRequest() {
        return timeOfLastServerRequest;
    }

    @Override
    public String toString() {
        return "Pickup{" + identifier + ", place=" + placeIdentifier + ", state=" + state + '}';
    }

    public static final class PickupBuilder {
        private final Pickup pickup = new Pickup();

        public PickupBuilder identifier(String identifier) {
            pickup.identifier = identifier;
            return this;
        }

        public PickupBuilder placeIdentifier(String placeIdentifier) {
            pickup.placeIdentifier = placeIdentifier;
            return this;
        }

        public PickupBuilder attributes(Map<String, String> attributes) {
            pickup.attributes = attributes;
            return this;
        }

        public PickupBuilder state(State state) {
            pickup.state = state;
            return this;
        }

        public PickupBuilder timeOfLastServerRequest(long time) {
            pickup.timeOfLastServerRequest = time;
            return this;
        }

        public Pickup build() {
            return pickup;
        }
    }
}
