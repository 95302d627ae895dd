/*
 * Makes the path-manager section writable; each setter forwards its argument through the inherited
 * setFloat, setBoolean or setInteger helper under one key. Several settings appear under more than
 * one key, and this class never copies a value from one key to another.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutablePathManagerConfiguration extends PathManagerConfiguration {

    protected MutablePathManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setAllowedHeadingChangeWithoutDirectionUpdate(float value) {
        setFloat("allowedHeadingChangeWithoutDirectionUpdate", value);
    }

    public void setAreTurnDirectionsEnabled(boolean value) {
        setBoolean("areTurnDirectionsEnabled", value);
    }

    /**
     * arrivalThreshold, arrivalThresholdInMeters and arrivalThresholdInMetres are three separate
     * keys; each setter writes only its own key, so setting one does not change the other two.
     */
    public void setArrivalThreshold(float value) {
        setFloat("arrivalThreshold", value);
    }

    public void setArrivalThresholdInMeters(float value) {
        setFloat("arrivalThresholdInMeters", value);
    }

    public void setArrivalThresholdInMetres(float value) {
        setFloat("arrivalThresholdInMetres", value);
    }

    public void setClosestPathCalculationLimit(int value) {
        setInteger("closestPathCalculationLimit", value);
    }

    public void setDirectionsUpdateIntervalInSeconds(float value) {
        setFloat("directionsUpdateIntervalInSeconds", value);
    }

    public void setIsPathSmoothingEnabled(boolean value) {
        setBoolean("isPathSmoothingEnabled", value);
    }

    public void setIsRouteSmoothingEnabled(boolean value) {
        setBoolean("isRouteSmoothingEnabled", value);
    }

    public void setOutdoorArrivalThreshold(float value) {
        setFloat("outdoorArrivalThreshold", value);
    }

    public void setOutdoorLevelIndex(int value) {
        setInteger("outdoorLevelIndex", value);
    }

    /**
     * pathCalculationFailureTolerance and pathCalculationFailureToleranceInSeconds are likewise
     * separate keys, as are pathfindingPeriod and pathfindingPeriodInSeconds below.
     */
    public void setPathCalculationFailureTolerance(float value) {
        setFloat("pathCalculationFailureTolerance", value);
    }

    public void setPathCalculationFailureToleranceInSeconds(float value) {
        setFloat("pathCalculationFailureToleranceInSeconds", value);
    }

    public void setPathfindingPeriod(float value) {
        setFloat("pathfindingPeriod", value);
    }

    public void setPathfindingPeriodInSeconds(float value) {
        setFloat("pathfindingPeriodInSeconds", value);
    }
}
