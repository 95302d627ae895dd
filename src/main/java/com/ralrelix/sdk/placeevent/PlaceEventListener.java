/*
 * Callback interface through which a PlaceEvent is delivered.
 */
package com.ralrelix.sdk.placeevent;

public interface PlaceEventListener {
    void onPlaceEvent(PlaceEvent placeEvent);
}
