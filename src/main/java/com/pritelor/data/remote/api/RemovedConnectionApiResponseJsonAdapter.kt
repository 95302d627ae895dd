/*
 * Converts between RemovedConnectionApiResponse and a JSON object with one required string field,
 * id. fromJson walks the object's names and skips any it does not know. It builds the result only
 * after the closing brace, so a missing or null id throws rather than giving a partly filled
 * object.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused", "ClassName", "REDUNDANT_PROJECTION", "RedundantSuppression")
public class RemovedConnectionApiResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemovedConnectionApiResponse>() {
  /**
   * Position in this list is the index selectName returns, so "id" goes to branch 0 and any other
   * name to -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RemovedConnectionApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): RemovedConnectionApiResponse {
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for id fails here as soon as it is read, while an absent key fails only
            // after endObject; if id appears twice, the last value wins.
            id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemovedConnectionApiResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RemovedConnectionApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
