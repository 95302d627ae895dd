/*
 * Interface with no methods; PlaceEventManager implements it.
 */
package com.ralrelix.sdk.placeevent;

public interface PlaceEventSubscriber {
}
