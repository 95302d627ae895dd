package com.pririto.sdk.engine.repos;

import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.venue.VenueNetwork;

class VenueNetworkLocalDataSource$1 extends TypeToken<TimeCapsule<VenueNetwork>> {
   VenueNetworkLocalDataSource$1() {
   }
}
