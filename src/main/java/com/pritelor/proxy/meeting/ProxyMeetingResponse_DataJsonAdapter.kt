/*
 * Reads and writes the JSON object that holds a list of meetings under the single key "meetings".
 * Each list element goes to whatever Meeting adapter the Moshi instance supplies. Reading fails if
 * the key is absent or its value is null, and writing always emits the key.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ProxyMeetingResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("meetings")

  private val listOfMeetingAdapter: JsonAdapter<List<ProxyMeetingResponse.Data.Meeting>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting::class.java), emptySet(), "meetings")

  /**
   * The capacity 47 is the exact output length: 21 characters for "GeneratedJsonAdapter(", 25 for
   * the type name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data {
    var meetings: List<ProxyMeetingResponse.Data.Meeting>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is "meetings", the only entry in options. If the key is repeated, the later list
        // overwrites the earlier one.
        0 -> meetings = listOfMeetingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meetings",
            "meetings", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key leaves meetings null, which becomes a missing-property error here rather than
    // an empty list.
    return ProxyMeetingResponse.Data(
        meetings = meetings ?: throw Util.missingProperty("meetings", "meetings", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("meetings")
    listOfMeetingAdapter.toJson(writer, value_.meetings)
    writer.endObject()
  }
}
