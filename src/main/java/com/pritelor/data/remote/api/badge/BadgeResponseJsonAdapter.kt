/*
 * Maps BadgeResponse to and from JSON using the wire names jwt, exp_at, ts_refresh and status. The
 * three string fields share one adapter and ts_refresh uses an Int adapter. fromJson accepts keys
 * in any order and skips unknown ones. A JSON null throws as soon as it is read, and any missing
 * key throws once the object closes. toJson writes the wire names, not the Kotlin names.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BadgeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeResponse>() {
  /**
   * Branch indexes follow this order, so exp_at is 1 and ts_refresh is 2; inserting a name here
   * shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("jwt", "exp_at", "ts_refresh",
      "status")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "jwt")

  /**
   * Int::class.java is the primitive int, so this adapter rejects JSON null, and a number that is
   * not a whole int, such as 1.5, also fails.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "tsRefresh")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BadgeResponse").append(')') }

  override fun fromJson(reader: JsonReader): BadgeResponse {
    var jwt: String? = null
    var expiryAt: String? = null
    var tsRefresh: Int? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            jwt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("jwt", "jwt",
                reader)
        }
        1 -> {
            // Errors give both names, for example expiryAt and exp_at, to link the Kotlin property
            // to the JSON key.
            expiryAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiryAt",
                "exp_at", reader)
        }
        2 -> {
            tsRefresh = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tsRefresh",
                "ts_refresh", reader)
        }
        3 -> {
            status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                "status", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Each ?: fires only when its key never appeared, because a null that was present already
    // threw inside the loop.
    return BadgeResponse(
        jwt = jwt ?: throw Util.missingProperty("jwt", "jwt", reader),
        expiryAt = expiryAt ?: throw Util.missingProperty("expiryAt", "exp_at", reader),
        tsRefresh = tsRefresh ?: throw Util.missingProperty("tsRefresh", "ts_refresh", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BadgeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jwt")
    stringAdapter.toJson(writer, value_.jwt)
    writer.name("exp_at")
    stringAdapter.toJson(writer, value_.expiryAt)
    writer.name("ts_refresh")
    intAdapter.toJson(writer, value_.tsRefresh)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
