/*
 * Reads and writes ProxySubmitContactMeResponse as an object with the keys "msg" and "data", both
 * required and non-null. "msg" fills requestSuccess. "data" is parsed by the ProxyResponseData
 * adapter obtained from the same Moshi instance, so that adapter's own required fields must also
 * be present. Unknown keys are skipped, and only after the whole object has been read are missing
 * keys reported.
 */
package com.pritelor.proxy.contactme.data

import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse.ProxyResponseData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("LocalVariableName")
class ProxySubmitContactMeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxySubmitContactMeResponse>() {
  /**
   * selectName maps "msg" to 0 and "data" to 1. These indices must stay in step with the when
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

  /**
   * This is a non-null String adapter, so a JSON null for "msg" comes back as null and is turned
   * into an error below.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestSuccess")

  private val proxyResponseDataAdapter: JsonAdapter<ProxyResponseData> = moshi.adapter(ProxyResponseData::class.java,
      emptySet(), "data")

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeResponse").append(')')
      }


  public override fun fromJson(reader: JsonReader): ProxySubmitContactMeResponse {
    var requestSuccess: String? = null
    var data_: ProxyResponseData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // unexpectedNull is given both the property name requestSuccess and the JSON name msg,
          // so the error for {"msg":null} names the key as it appears on the wire.
          requestSuccess = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestSuccess",
              "msg", reader)
        }
        1 -> {
          data_ = proxyResponseDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The two missing checks run in argument order. An empty {} therefore reports requestSuccess
    // ("msg") before data.
    return ProxySubmitContactMeResponse(
        requestSuccess = requestSuccess ?: throw Util.missingProperty("requestSuccess", "msg",
            reader),
        data = data_ ?: throw Util.missingProperty("data_", "data", reader),
    )
  }


  public override fun toJson(writer: JsonWriter, value_: ProxySubmitContactMeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    // Keys are written in the same order as options: "msg" first, then "data".
    stringAdapter.toJson(writer, value_.requestSuccess)
    writer.name("data")
    proxyResponseDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
