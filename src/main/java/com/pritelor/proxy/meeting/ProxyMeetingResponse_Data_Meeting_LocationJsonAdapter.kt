/*
 * Converts a location JSON object with the keys "id" and "name" to and from a Location value. name
 * must be present and non-null, id may be absent or null, and unknown keys are skipped.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxyMeetingResponse_Data_Meeting_LocationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The capacity 64 is the exact output length: 21 characters for the prefix, 42 for the type name
   * and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(64) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Location").append(')')
       }

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Location {
    var id: String? = null
    var name: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An absent id and an explicit null both leave id null, because the value is passed
        // straight to the constructor without mask handling.
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
        }
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing name throws here, after the whole object has been consumed. An explicit null name
    // would already have failed with unexpectedNull.
    return ProxyMeetingResponse.Data.Meeting.Location(
        id = id,
        name = name ?: throw Util.missingProperty("name", "name", reader)
    )
  }

  override
      /**
       * Passing null throws; callers that need null support wrap this adapter with nullSafe().
       */
      fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting.Location?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
