package com.pririto.sdk.engine.repos;

import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.venue.VenueInternal;

import java.util.List;

/**
 * This class captures the generic type TimeCapsule<List<VenueInternal>> for Gson deserialization.
 */
class VenueListLocalDataSource$1 extends TypeToken<TimeCapsule<List<VenueInternal>>> {
   public VenueListLocalDataSource$1() {
   }
}
