/*
 * Converts an image description with a URL and pixel sizes between JSON and DiscoverApiImage using
 * Moshi. url, width and height are all required. A JSON null on any of them fails immediately, and
 * a missing key fails after the object is read.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiImageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverApiImage>() {
  /**
   * Indexes 0 to 2 here must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  /**
   * One primitive Int adapter serves both width and height.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

  /**
   * The capacity of 38 is 21 characters for the prefix, 16 for "DiscoverApiImage" and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("DiscoverApiImage").append(')') }

  /**
   * For example, {"url":"u","width":10} with no height fails with missingProperty("height",
   * "height"). Extra keys such as "alt" are skipped and do not cause an error.
   */
  override fun fromJson(reader: JsonReader): DiscoverApiImage {
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        2 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverApiImage(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader),
        height = height ?: throw Util.missingProperty("height", "height", reader)
    )
  }

  /**
   * Writes url, width and height in that order. Null input throws unless the adapter is wrapped
   * with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverApiImage?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("width")
    intAdapter.toJson(writer, value_.width)
    writer.name("height")
    intAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
