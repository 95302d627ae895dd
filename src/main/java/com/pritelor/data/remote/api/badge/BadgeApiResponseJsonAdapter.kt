/*
 * Reads and writes BadgeApiResponse and passes the nested data object to the BadgeResponse adapter
 * from Moshi. Values are collected in nullable locals during the loop, so keys may come in any
 * order. After endObject both are checked, and an absent msg or data throws with the JSON key in
 * the error.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BadgeApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeApiResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * Looked up through Moshi, so the nested object uses whatever adapter Moshi resolves for
   * BadgeResponse.
   */
  private val badgeResponseAdapter: JsonAdapter<BadgeResponse> =
      moshi.adapter(BadgeResponse::class.java, emptySet(), "data")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("BadgeApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): BadgeApiResponse {
    var msg: String? = null
    var data_: BadgeResponse? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                reader)
        }
        1 -> {
            // A JSON null for data throws here; the error names the property data_ and the JSON
            // key data.
            data_ = badgeResponseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BadgeApiResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BadgeApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    // The JSON key is written as data, although fromJson keeps the value in a local called data_.
    writer.name("data")
    badgeResponseAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
