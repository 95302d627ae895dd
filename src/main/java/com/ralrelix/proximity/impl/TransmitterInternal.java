/*
 * Data holder for one beacon: the identifier and name are set at construction, and the temperature
 * and battery level through setters. BeaconVisitManager reads all four to build the Beacon it
 * reports.
 */
package com.ralrelix.proximity.impl;

/**
 * A beacon (transmitter) assigned to a place; identifier is the payload its sightings carry.
 */
public class TransmitterInternal {

    private String identifier;
    private String name;
    /**
     * Primitive ints, so a value never set reads as 0, not null.
     */
    private int temperature;
    private int batteryLevel;

    public TransmitterInternal() {
    }

    public TransmitterInternal(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
