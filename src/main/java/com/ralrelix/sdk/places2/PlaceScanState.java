/*
 * Pairs an iterator over places with a beacon sighting in a plain mutable holder.
 */
package com.ralrelix.sdk.places2;

import com.ralrelix.android.BeaconSighting;
import com.ralrelix.internal.places.InternalPlace;

import java.util.Iterator;

public final class PlaceScanState {
    public Iterator<InternalPlace> placeIterator;
    public BeaconSighting beaconSighting;
}
