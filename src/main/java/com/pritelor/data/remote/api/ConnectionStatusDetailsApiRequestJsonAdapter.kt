/*
 * Converts ConnectionStatusDetailsApiRequest to and from a flat JSON object with two required
 * string keys, status and id. fromJson reads them in whatever order they arrive and fails on a
 * JSON null for either. After the object closes, it checks that both were present. toJson writes
 * status and then id. One String adapter serves both fields.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ConnectionStatusDetailsApiRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectionStatusDetailsApiRequest>() {
  /**
   * Index 0 is status and index 1 is id, matching the branches of the when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  public override fun toString(): String =
      "GeneratedJsonAdapter(ConnectionStatusDetailsApiRequest)"

  public override fun fromJson(reader: JsonReader): ConnectionStatusDetailsApiRequest {
    var status: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            status = stringAdapter.fromJson(reader)
            if (status == null) {
              throw Util.unexpectedNull("status", "status", reader)
            }
          }
        1 -> {
            // If id appears twice, the later value wins.
            id = stringAdapter.fromJson(reader)
            if (id == null) {
              throw Util.unexpectedNull("id", "id", reader)
            }
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // For example, {"id":"7"} reaches here with status still null and throws a missing-property
    // JsonDataException naming status.
    return ConnectionStatusDetailsApiRequest(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectionStatusDetailsApiRequest?): Unit
      {
    // Writing a null item throws here; callers that need to write one must wrap this adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
