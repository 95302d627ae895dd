/*
 * Converts a quick-link image, which is just a single required url, between JSON and
 * DiscoverApiQuickLinkImageUrl using Moshi. Any other key is skipped. A null or missing url fails.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiQuickLinkImageUrlJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverApiQuickLinkImageUrl>() {
  /**
   * The only known key, so selectName returns 0 for "url" and -1 for everything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  /**
   * The capacity of 50 is 21 characters for the prefix, 28 for the type name and 1 for the closing
   * parenthesis.
   */
  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("DiscoverApiQuickLinkImageUrl").append(')') }

  /**
   * An empty object {} reads through to endObject and then fails with missingProperty("url",
   * "url"). If "url" repeats, the last value wins.
   */
  override fun fromJson(reader: JsonReader): DiscoverApiQuickLinkImageUrl {
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DiscoverApiQuickLinkImageUrl(
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  /**
   * Always writes exactly one key, "url". Null input throws unless the adapter is wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverApiQuickLinkImageUrl?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
