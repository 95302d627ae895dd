/*
 * Request item that pairs a status string with an id. Both are required.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ConnectionStatusDetailsApiRequest(
  public val status: String,
  public val id: String
)
