/*
 * Reads and writes ConnectionErrorResponse as a JSON object with the single key error. Unlike the
 * other adapters here, nothing is required. A missing key and a JSON null both leave errors null,
 * and unknown keys are skipped.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class ConnectionErrorResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectionErrorResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullableListOfConnectionApiErrorAdapter: JsonAdapter<List<ConnectionApiError>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ConnectionApiError::class.java),
      emptySet(), "errors")

  public override fun toString(): String = "GeneratedJsonAdapter(ConnectionErrorResponse)"

  public override fun fromJson(reader: JsonReader): ConnectionErrorResponse {
    var errors: List<ConnectionApiError>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check here, so {"error": null} and {} both give errors = null. A
        // repeated key keeps the last value.
        0 -> errors = nullableListOfConnectionApiErrorAdapter.fromJson(reader)
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    return ConnectionErrorResponse(
        errors = errors
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectionErrorResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    // A null errors list is passed to the list adapter as is. Whether the error key then appears
    // in the output depends on the writer's serializeNulls setting.
    nullableListOfConnectionApiErrorAdapter.toJson(writer, value_.errors)
    writer.endObject()
  }
}
