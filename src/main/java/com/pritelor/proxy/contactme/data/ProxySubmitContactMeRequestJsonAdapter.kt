/*
 * Reads and writes ProxySubmitContactMeRequest as a single-key envelope {"data": ...}. The inner
 * object is delegated to the ProxyContactMeData adapter from the same Moshi instance, so its
 * required "interest" also applies. "data" must be present and non-null, and any other keys are
 * skipped.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("LocalVariableName")
class ProxySubmitContactMeRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxySubmitContactMeRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val proxyContactMeDataAdapter: JsonAdapter<ProxyContactMeData> =
      moshi.adapter(ProxyContactMeData::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ProxySubmitContactMeRequest").append(')')
      }


  public override fun fromJson(reader: JsonReader): ProxySubmitContactMeRequest {
    // Stays null until the "data" key is seen. If the key appears twice, the later value
    // overwrites the earlier one.
    var data_: ProxyContactMeData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null value throws unexpectedNull here. A missing key is reported by
          // missingProperty only after endObject.
          data_ = proxyContactMeDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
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
    // For example, {} or {"other":1} gets through the loop and throws here, naming data_ and the
    // JSON key "data".
    return ProxySubmitContactMeRequest(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader),
    )
  }


  public override fun toJson(writer: JsonWriter, value_: ProxySubmitContactMeRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    // The inner adapter writes the nested object with its three keys.
    proxyContactMeDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
