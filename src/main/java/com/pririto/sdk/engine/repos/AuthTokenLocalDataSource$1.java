package com.pririto.sdk.engine.repos;

import com.google.gson.reflect.TypeToken;
import com.pririto.sdk.engine.models.AuthToken;

/**
 * This class captures the generic type TimeCapsule<AuthToken> so Gson can deserialize the full
 * parameterized type.
 */
class AuthTokenLocalDataSource$1 extends TypeToken<TimeCapsule<AuthToken>> {
   public AuthTokenLocalDataSource$1() {
   }
}
