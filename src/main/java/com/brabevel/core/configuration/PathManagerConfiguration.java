package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Configurations regarding path calculations and converting it to human-readable directions through TTS.
 */
public class PathManagerConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected PathManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Maximum difference between two subsequent headings that can be applied to the current path without any reroutes.
     * @return maximum degree difference between the headings
     */
    public float getAllowedHeadingChangeWithoutDirectionUpdate() {
        // Read-only section. Each getter returns whatever the underlying section holds for its
        // string key.
        return getFloat("allowedHeadingChangeWithoutDirectionUpdate");
    }

    /**
     * True if the turn directions are enabled and displayed in the app.
     * @return whether the turn directions are enabled and displayed in the app
     */
    public boolean getAreTurnDirectionsEnabled() {
        return getBoolean("areTurnDirectionsEnabled");
    }

    /**
     * See arrivalThresholdInMeters
     * @return indoor distance to the destination before a destination arrival event is triggered
     */
    public float getArrivalThreshold() {
        // A separate key from "arrivalThresholdInMeters" and "arrivalThresholdInMetres". The three
        // getters can return different values.
        return getFloat("arrivalThreshold");
    }

    /**
     * Indoor distance to the destination before destination arrival event is triggered.
     * @return indoor distance to the destionation before destination arrival event is triggered
     */
    public float getArrivalThresholdInMeters() {
        // The "Meters" spelling. It is read independently of the "Metres" key below.
        return getFloat("arrivalThresholdInMeters");
    }

    /**
     * Allowed distance from the final point route before destination arrival is triggered in metres.
     * @return allowed distance from the final point of route before destination arrival
     */
    public float getArrivalThresholdInMetres() {
       // The "Metres" spelling. It is a separate key from "arrivalThresholdInMeters".
       return getFloat("arrivalThresholdInMetres");
    }

    /**
     * Number of closest path calculation results to the destination before the pathfinding logic qualifies the route as arrived one and completes the pathfinding.
     * @return  Number of closest path calculation results to the destination before the pathfinding completes
     */
    public int getClosestPathCalculationLimit() {
        return getInteger("closestPathCalculationLimit");
    }

    /**
     * Duration between direction updates from the turn-by-turn navigation phase when the user is not moving.
     * @return duration between direction updates when the user is not moving during turn-by-turn navigation
     */
    public float getDirectionsUpdateIntervalInSeconds() {
        return getFloat("directionsUpdateIntervalInSeconds");
    }

    /**
     * True if the routes are smoothed to be narrower.
     * @return whether the routes are smoothed to be narrower
     */
    public boolean getIsPathSmoothingEnabled() {
        return getBoolean("isPathSmoothingEnabled");
    }

    /**
     * True if the routes around the corners are smoothed.
     * @return whether the routes around the corners are smoothed
     */
    public boolean getIsRouteSmoothingEnabled() {
        return getBoolean("isRouteSmoothingEnabled");
    }

    /**
     * Outdoor distance to the destination before destination arrival event is triggered.
     * @return outdoor distance to the destionation before destination arrival event is triggered
     */
    public float getOutdoorArrivalThreshold() {
        // The outdoor counterpart of the arrival threshold. It is read from its own key.
        return getFloat("outdoorArrivalThreshold");
    }

    /**
     * Index of the outdoor level which it's walkable area is used for path calculations.
     * @return index of the outdoor level which it's walkable area is used for path calculations
     */
    public int getOutdoorLevelIndex() {
        // The same key name is also read by PositionManagerConfiguration.getOutdoorLevelIndex, but
        // from a different section.
        return getInteger("outdoorLevelIndex");
    }

    /**
     * Distance from the currently followed route before a reroute occurs outdoor (in meters).
     * @return distance from the currently followed route before a reroute occurs outdoor
     */
    public float getOutdoorRerouteDistance() {
        return getFloat("outdoorRerouteDistance");
    }

    /**
     * Sum of time intervals where pathfinding is failed before dead-end event is triggered.
     * @return  Amount of pathfinding attempts that can be continuously failed before dead-end event
     */
    public float getPathCalculationFailureTolerance() {
        // Declared as a float even though its comment counts attempts. The key has no unit, unlike
        // the "InSeconds" variant below.
        return getFloat("pathCalculationFailureTolerance");
    }

    /**
     * Sum of time intervals where pathfinding is failed before dead-end event is triggered.
     * @return  Amount of time in seconds before dead-end state is triggered
     */
    public float getPathCalculationFailureToleranceInSeconds() {
        // A separate key from "pathCalculationFailureTolerance". The two are not kept in sync
        // here.
        return getFloat("pathCalculationFailureToleranceInSeconds");
    }

    /**
     * Interval between pathfinding attempts in seconds
     * @return number of seconds between pathfinding attempts
     */
    public float getPathfindingPeriod() {
        // A separate key from "pathfindingPeriodInSeconds". Each getter reads only its own key.
        return getFloat("pathfindingPeriod");
    }

    /**
     * Interval between pathfinding attempts in seconds
     * @return  Number of seconds between pathfinding attempts
     */
    public float getPathfindingPeriodInSeconds() {
        return getFloat("pathfindingPeriodInSeconds");
    }

    /**
     * Distance from the currently followed route before a reroute occurs in meters.
     * @return distance from the currently followed route before a reroute occurs
     */
    public float getRerouteDistance() {
        return getFloat("rerouteDistance");
    }

    /**
     * True if the disconnected POIs should be reconnected with the walkable area using information from the path file.
     * @return whether the disconnected POIs should be reconnected with the walkable area using information from the path file
     */
    public boolean getShouldConnectDisconnectedTransitions() {
        return getBoolean("shouldConnectDisconnectedTransitions");
    }

}
