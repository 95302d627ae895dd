/*
 * Converts an API error object between JSON and DiscoverApiError using Moshi. All four fields are
 * required. fromJson fails on an explicit null as soon as it reads one, and fails on a missing key
 * after the object ends. toJson writes the fields back under the same keys.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiErrorJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverApiError>() {
  /**
   * The branch numbers in fromJson follow the positions in this list: title 0, code 1, status 2,
   * detail 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "code", "status",
      "detail")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Primitive Int adapter, so a JSON null for status fails instead of reading as null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

  /**
   * The capacity of 38 is 21 characters for the prefix, 16 for "DiscoverApiError" and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("DiscoverApiError").append(')') }

  /**
   * For example, {"title":"x","code":"y","status":404} reads without error, but the missing detail
   * then fails with missingProperty("detail", "detail"). Unknown keys are skipped, and a repeated
   * key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): DiscoverApiError {
    var title: String? = null
    var code: String? = null
    var status: Int? = null
    var detail: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        3 -> detail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail",
            "detail", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverApiError(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        code = code ?: throw Util.missingProperty("code", "code", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        detail = detail ?: throw Util.missingProperty("detail", "detail", reader)
    )
  }

  /**
   * Null input throws unless the adapter is wrapped with nullSafe(). Every field is non-null, so
   * all four keys are always written.
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverApiError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("detail")
    stringAdapter.toJson(writer, value_.detail)
    writer.endObject()
  }
}
