/*
 * Converts ConnectionStatusApiRequest to and from a JSON object with the single required key
 * statuses. fromJson walks the object, skips unknown keys, and rejects a null or missing statuses
 * with a JsonDataException. toJson writes the one key, and the list adapter handles each element.
 * That adapter is taken from Moshi once and reused.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ConnectionStatusApiRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectionStatusApiRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("statuses")

  private val listOfConnectionStatusDetailsApiRequestAdapter:
      JsonAdapter<List<ConnectionStatusDetailsApiRequest>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ConnectionStatusDetailsApiRequest::class.java), emptySet(), "statuses")

  public override fun toString(): String = "GeneratedJsonAdapter(ConnectionStatusApiRequest)"

  public override fun fromJson(reader: JsonReader): ConnectionStatusApiRequest {
    var statuses: List<ConnectionStatusDetailsApiRequest>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 only for the exact name statuses. Any other key, including a variant
      // such as Statuses, gets -1 and is skipped.
      when (reader.selectName(options)) {
        0 -> {
            // An empty array is accepted and gives an empty list. A JSON null throws right away.
            statuses = listOfConnectionStatusDetailsApiRequestAdapter.fromJson(reader)
            if (statuses == null) {
              throw Util.unexpectedNull("statuses", "statuses", reader)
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
    // Input that lacks statuses, such as {"status":[]}, ends here with a missing-property
    // JsonDataException.
    return ConnectionStatusApiRequest(
        statuses = statuses ?: throw Util.missingProperty("statuses", "statuses", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectionStatusApiRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("statuses")
    listOfConnectionStatusDetailsApiRequestAdapter.toJson(writer, value_.statuses)
    writer.endObject()
  }
}
