package com.ralrelix.location.established;

/**
 * An established location: a spot the device keeps returning to, kept by its id with its score (the higher, the
 * more established).
 */
public class Location {

    private String id;
    private double score;

    public String getId() {
        return id;
    }

    public double score() {
        return score;
    }
}
