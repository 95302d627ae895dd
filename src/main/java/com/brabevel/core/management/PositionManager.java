/*
 * Declares the positioning API: getters for the current and the last valid calculated location and
 * for the service state, plus listener types for updates. Every Listener method has an empty
 * default body, so implementers override only the events they need.
 */
package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.DisplayBeacon;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.positioning.model.PositioningTypes;

import java.util.List;

public interface PositionManager extends Advertiser<PositionManager.Listener> {

    CalculatedLocation getCurrentCalculatedLocation();

    CalculatedLocation getLastValidCalculatedLocation();

    PositioningTypes.PositioningServiceState getState();

    /**
     * A separate debug callback for chosen beacons and raw locations; unlike Listener, it does not
     * extend PTRListener.
     */
    interface DebugListener {

        void onChosenBeacons(List<DisplayBeacon> chosenBeacons);

        void onRawLocationCalculated(Location location);
    }

    interface Listener extends PTRListener {

        default void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation) {
        }

        default void onPositionManagerDetectedPositionLevelChange(Level level) {
        }

        default void onPositionManagerPositionIsFading() {
        }

        default void onPositionManagerPositionIsLost() {
        }

        default void onPositionManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState state) {
        }
    }
}
