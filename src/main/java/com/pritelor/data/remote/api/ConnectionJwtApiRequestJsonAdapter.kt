/*
 * Converts ConnectionJwtApiRequest to and from a JSON object whose single required key is jwts.
 * fromJson walks the object, skips unknown keys, and fails if jwts is null or never appears.
 * toJson always writes that one key. Each element is converted by the list adapter, which is built
 * from Moshi at construction.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ConnectionJwtApiRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectionJwtApiRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("jwts")

  private val listOfConnectionDetailsApiRequestAdapter:
      JsonAdapter<List<ConnectionDetailsApiRequest>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ConnectionDetailsApiRequest::class.java), emptySet(), "jwts")

  public override fun toString(): String = "GeneratedJsonAdapter(ConnectionJwtApiRequest)"

  public override fun fromJson(reader: JsonReader): ConnectionJwtApiRequest {
    var jwts: List<ConnectionDetailsApiRequest>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null fails here at once. An empty array is accepted and gives an empty list.
            jwts = listOfConnectionDetailsApiRequestAdapter.fromJson(reader)
            if (jwts == null) {
              throw Util.unexpectedNull("jwts", "jwts", reader)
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
    // This is reached after the object closes. For {}, which has no jwts key, it throws a
    // missing-property JsonDataException.
    return ConnectionJwtApiRequest(
        jwts = jwts ?: throw Util.missingProperty("jwts", "jwts", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectionJwtApiRequest?): Unit {
    // A null request can't be written directly; callers that need to write one must wrap this
    // adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("jwts")
    listOfConnectionDetailsApiRequestAdapter.toJson(writer, value_.jwts)
    writer.endObject()
  }
}
