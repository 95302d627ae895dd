package com.selbero.azimov.model;

/**
 * What a map marker stands for, as its snippet records it: a venue or a pin the user dropped,
 * the pid of that object and the drawable of its icon.
 */
public class MarkerObject {

    public enum TYPE {
        VENUE,
        USER_PIN
    }

    public final TYPE type;
    public final long pid;
    public final String resource;

    public MarkerObject(TYPE type, long pid, String resource) {
        this.type = type;
        this.pid = pid;
        this.resource = resource;
    }
}
