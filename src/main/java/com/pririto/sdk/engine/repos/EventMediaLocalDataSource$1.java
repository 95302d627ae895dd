package com.pririto.sdk.engine.repos;

import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.event.EventMediaInternal;

/**
 * This class captures the generic type TimeCapsule<EventMediaInternal> for Gson deserialization.
 */
class EventMediaLocalDataSource$1 extends TypeToken<TimeCapsule<EventMediaInternal>> {
   EventMediaLocalDataSource$1() {
   }
}
