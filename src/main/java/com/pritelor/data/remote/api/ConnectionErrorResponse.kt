/*
 * Models a JSON object whose error key, if present, holds a list of ConnectionApiError.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ConnectionErrorResponse(
  @Json(name = "error")
  public val errors: List<ConnectionApiError>?
)
