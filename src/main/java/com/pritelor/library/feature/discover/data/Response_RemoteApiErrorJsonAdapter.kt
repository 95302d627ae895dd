/*
 * Converts Response.RemoteApiError to and from a JSON object holding an "error" array, read and
 * written through the adapter Moshi supplies for List<Response.RemoteError>. The "error" key is
 * required and may not be JSON null, and other keys are skipped.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class Response_RemoteApiErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Response.RemoteApiError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val listOfRemoteErrorAdapter: JsonAdapter<List<Response.RemoteError>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Response.RemoteError::class.java), emptySet(), "error")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("Response.RemoteApiError").append(')') }

  override fun fromJson(reader: JsonReader): Response.RemoteApiError {
    var error: List<Response.RemoteError>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null fails here at once with the key's name, and a repeated key keeps the last
          // list.
          error = listOfRemoteErrorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error",
              "error", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The missing-key check runs only after the whole object is consumed, so {} raises
    // missingProperty while {"error":null} has already failed inside the loop.
    return Response.RemoteApiError(
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Response.RemoteApiError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    listOfRemoteErrorAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
