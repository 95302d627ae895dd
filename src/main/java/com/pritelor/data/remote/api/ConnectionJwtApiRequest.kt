/*
 * Request body holding a list of ConnectionDetailsApiRequest under the key jwts.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ConnectionJwtApiRequest(
  public val jwts: List<ConnectionDetailsApiRequest>
)
