/*
 * Converts MediaStreamItemMetadata to and from a JSON object whose keys are snake_case, so "id"
 * becomes identifier, "sort_order" becomes sortOrder and "image_url" becomes imageURL. fromJson
 * gathers each field by its index in options and then builds the object once the JSON object
 * closes. toJson writes all five names in a fixed order. The String and Int delegates come from
 * the supplied Moshi instance.
 */
package com.pritelor.mediastream.feature.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MediaStreamItemMetadataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MediaStreamItemMetadata>() {
  /**
   * selectName returns the position of a name in this list, so indices 0–4 must stay in step with
   * the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "subtitle",
      "sort_order", "image_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "sortOrder")

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter").append('(').append("MediaStreamItemMetadata").append(')') }

  override fun fromJson(reader: JsonReader): MediaStreamItemMetadata {
    var identifier: String? = null
    var title: String? = null
    var subtitle: String? = null
    var sortOrder: Int? = null
    var imageURL: String? = null
    reader.beginObject()
    // If a key repeats, its later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for id fails here at once. An id that is absent fails only after endObject,
        // through missingProperty.
        0 -> identifier = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("identifier", "id", reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> subtitle = nullableStringAdapter.fromJson(reader)
        3 -> sortOrder = nullableIntAdapter.fromJson(reader)
        4 -> imageURL = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognized keys are dropped together with their values, so extra fields do not stop
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MediaStreamItemMetadata(
        identifier = identifier ?: throw Util.missingProperty("identifier", "id", reader),
        title = title,
        subtitle = subtitle,
        sortOrder = sortOrder,
        imageURL = imageURL
      )
  }

  override fun toJson(writer: JsonWriter, value_: MediaStreamItemMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value_.subtitle)
    writer.name("sort_order")
    nullableIntAdapter.toJson(writer, value_.sortOrder)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value_.imageURL)
    writer.endObject()
  }
}
