/*
 * Holds a beacon's identifier, name, temperature and battery level; the constructor sets them and
 * no method changes them.
 */
package com.ralrelix.android;

/**
 * A sighted beacon, as known from the transmitters of the downloaded places.
 */
public class Beacon {

    private String identifier;
    private String name;
    private int temperature;
    private int batteryLevel;

    public Beacon(String identifier, String name, int temperature, int batteryLevel) {
        this.identifier = identifier;
        this.name = name;
        this.temperature = temperature;
        this.batteryLevel = batteryLevel;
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

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
