/*
 * Converts between a zone id string and ZoneId; ZoneId.of throws on an unknown or malformed id.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZoneId

/**
 * Time zones by id ("Europe/Berlin").
 */
class ZoneIdJsonAdapter {
    @FromJson
    fun fromJson(value: String): ZoneId = ZoneId.of(value)

    @ToJson
    fun toJson(value: ZoneId): String = value.id
}
