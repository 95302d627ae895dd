/*
 * A decoded beacon advertisement that adds another name for the date getter, plus int setters that
 * pass their value on boxed as an Integer.
 */
package com.ralrelix.proximity.core.sighting;

import com.ralrelix.sdk.sighting.SightingData;

import java.util.Date;

/**
 * One decoded beacon advertisement.
 */
public class Sighting extends SightingData {

    public Date giveDate() {
        return getDate();
    }

    public void setTemperature(int temperature) {
        setTemperature(Integer.valueOf(temperature));
    }

    public void setBatteryLevel(int batteryLevel) {
        setBatteryLevel(Integer.valueOf(batteryLevel));
    }
}
