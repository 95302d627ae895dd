/*
 * Converts ProxyResponseData to and from a JSON object with "message", "status", "start_time" and
 * "end_time". The first two must be present non-null strings, and the read fails otherwise. The
 * two time values are optional and stay null when absent or null. The response adapter's "data"
 * member is parsed and written through this adapter.
 */
package com.pritelor.proxy.contactme.data

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse.ProxyResponseData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("LocalVariableName")
class ProxySubmitContactMeResponse_ProxyResponseDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyResponseData>() {
  /**
   * The indices 0 to 3 follow this order. "status" feeds contactMeStatus, and the snake_case keys
   * feed startTime and endTime.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message", "status", "start_time", "end_time")

  /**
   * This adapter is non-null, for message and status. The nullable adapter below lets the two
   * times be null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "startTime")

  public override fun toString(): String = buildString(68) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse.ProxyResponseData").append(')')
      }


  public override fun fromJson(reader: JsonReader): ProxyResponseData {
    var message: String? = null
    var contactMeStatus: String? = null
    var startTime: String? = null
    var endTime: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "message",
              reader)
        }
        1 -> {
          // A null status fails even when message has already been read. For example,
          // {"message":"ok","status":null} throws here, naming contactMeStatus and "status".
          contactMeStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contactMeStatus",
              "status", reader)
        }
        // Both times are kept as raw strings and are not parsed as dates here.
        2 -> startTime = nullableStringAdapter.fromJson(reader)
        3 -> endTime = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"message":"ok","status":"sent"} yields startTime and endTime as null. Dropping
    // "status" makes missingProperty throw for contactMeStatus.
    return ProxyResponseData(
        message = message ?: throw Util.missingProperty("message", "message", reader),
        contactMeStatus = contactMeStatus ?: throw Util.missingProperty("contactMeStatus", "status",
            reader),
        startTime = startTime,
        endTime = endTime,
    )
  }


  public override fun toJson(writer: JsonWriter, value_: ProxyResponseData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.name("status")
    stringAdapter.toJson(writer, value_.contactMeStatus)
    writer.name("start_time")
    // The null times go through the nullable adapter, so a ProxyResponseData without times can
    // still be written.
    nullableStringAdapter.toJson(writer, value_.startTime)
    writer.name("end_time")
    nullableStringAdapter.toJson(writer, value_.endTime)
    writer.endObject()
  }
}
