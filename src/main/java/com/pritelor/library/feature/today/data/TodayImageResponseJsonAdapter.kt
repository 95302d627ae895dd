/*
 * Moshi adapter for TodayImageResponse. Reading walks the object once, matching keys against the
 * options list, and builds the response only after the object closes. Writing emits msg and then
 * data through the two delegate adapters.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TodayImageResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TodayImageResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  private val dataAdapter: JsonAdapter<TodayImageResponse.Data> =
      moshi.adapter(TodayImageResponse.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TodayImageResponse").append(')') }

  override fun fromJson(reader: JsonReader): TodayImageResponse {
    var msg: String? = null
    var data_: TodayImageResponse.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The index follows the options order: 0 is msg, 1 is data, and -1 is any other key, which
      // is skipped along with its value. An explicit JSON null for either known key throws at
      // once.
      when (reader.selectName(options)) {
        0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
        1 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared throws here instead, so both msg and data are required, while
    // unknown extra keys are tolerated.
    return TodayImageResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: TodayImageResponse?) {
    // A null value cannot be written directly. The caller must wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
