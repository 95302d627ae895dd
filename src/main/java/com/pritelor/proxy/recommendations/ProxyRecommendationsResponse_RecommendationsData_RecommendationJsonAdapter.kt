/*
 * Maps a JSON object with object_id, type, subtype and phrase to a Recommendation and back.
 * object_id and type must be present and non-null, while subtype and phrase may be absent or null
 * and then stay null. fromJson matches each name by its index in options, collects values into
 * locals, skips unknown names with their values, and checks the required fields only after the
 * object ends. toJson writes all four names in a fixed order, passing the optional ones through
 * the nullable adapter.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProxyRecommendationsResponse_RecommendationsData_RecommendationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRecommendationsResponse.RecommendationsData.Recommendation>() {
  /**
   * The index order here (0 object_id, 1 type, 2 subtype, 3 phrase) must match the when branches
   * in fromJson.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("object_id", "type", "subtype", "phrase")

  /**
   * Used for both required fields; the last argument only names the field in error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "subtype")

  public override fun toString(): String =
      buildString(85) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData.Recommendation").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData.Recommendation {
    var objectId: String? = null
    var type: String? = null
    var subtype: String? = null
    var phrase: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails immediately and reports both the Kotlin name and the JSON name.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "object_id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        // Null is accepted here, so {"object_id":"a","type":"t","subtype":null} gives subtype =
        // null.
        2 -> subtype = nullableStringAdapter.fromJson(reader)
        3 -> phrase = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"type":"t"}, objectId is still null and missingProperty("objectId", "object_id") is
    // thrown; type is not checked in that case.
    return ProxyRecommendationsResponse.RecommendationsData.Recommendation(
        objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        subtype = subtype,
        phrase = phrase
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: ProxyRecommendationsResponse.RecommendationsData.Recommendation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    stringAdapter.toJson(writer, value_.objectId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("subtype")
    nullableStringAdapter.toJson(writer, value_.subtype)
    writer.name("phrase")
    nullableStringAdapter.toJson(writer, value_.phrase)
    writer.endObject()
  }
}
