/*
 * Request body holding a list of ConnectionStatusDetailsApiRequest under the key statuses.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ConnectionStatusApiRequest(
  public val statuses: List<ConnectionStatusDetailsApiRequest>
)
