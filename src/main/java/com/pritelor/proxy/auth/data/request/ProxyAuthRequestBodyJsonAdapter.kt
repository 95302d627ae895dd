/*
 * Converts ProxyAuthRequestBody to and from a JSON object whose keys are username and password,
 * both strings. Reading matches names against a prebuilt options table and fails if either key is
 * absent or null. Writing always emits both keys.
 */
package com.pritelor.proxy.auth.data.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyAuthRequestBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxyAuthRequestBody>() {
  /**
   * The order here is what selectName returns, so in fromJson 0 is username and 1 is password.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

  /**
   * One String adapter serves both properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "username")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ProxyAuthRequestBody").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyAuthRequestBody {
    var username: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, before the missing-key check below.
        0 -> username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username",
            "username", reader)
        1 -> password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
            "password", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both name and value keeps the reader aligned, so extra fields in the payload
          // do not cause an error.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key overwrites the earlier value, while a key never seen throws missingProperty.
    return ProxyAuthRequestBody(
        username = username ?: throw Util.missingProperty("username", "username", reader),
        password = password ?: throw Util.missingProperty("password", "password", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProxyAuthRequestBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("username")
    stringAdapter.toJson(writer, value_.username)
    writer.name("password")
    stringAdapter.toJson(writer, value_.password)
    writer.endObject()
  }
}
