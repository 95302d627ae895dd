/*
 * Converts BadgeApiError to and from JSON. Every field is nullable, so fromJson never throws for a
 * missing or null key; such fields just stay null. toJson hands each of the four fields to its
 * adapter under its name, whether the value is null or not.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BadgeApiErrorJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeApiError>() {
  /**
   * The index order here must match the when branches in fromJson: title 0, code 1, status 2,
   * detail 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "title",
    "code",
    "status",
    "detail",
  )

  /**
   * One adapter serves both title and code, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * javaObjectType gives the boxed Integer, so a JSON null reads as null instead of failing as the
   * primitive int adapter would.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "status")

  /**
   * detail is a list of maps with string keys and untyped values, so each value comes out as
   * whatever Moshi's Object adapter produces; for example, numbers arrive as Double.
   */
  private val nullableListOfMapOfStringAnyAdapter: JsonAdapter<List<Map<String, Any>>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)), emptySet(),
      "detail")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BadgeApiError").append(')') }

  override fun fromJson(reader: JsonReader): BadgeApiError {
    var title: String? = null
    var code: String? = null
    var status: Int? = null
    var detail: List<Map<String, Any>>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> code = nullableStringAdapter.fromJson(reader)
        2 -> status = nullableIntAdapter.fromJson(reader)
        3 -> detail = nullableListOfMapOfStringAnyAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BadgeApiError(
        title = title,
        code = code,
        status = status,
        detail = detail
    )
  }

  override fun toJson(writer: JsonWriter, value_: BadgeApiError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("status")
    nullableIntAdapter.toJson(writer, value_.status)
    writer.name("detail")
    nullableListOfMapOfStringAnyAdapter.toJson(writer, value_.detail)
    writer.endObject()
  }
}
