/*
 * Converts between a JSON object holding a single "recommendations" array and a
 * RecommendationsData value. Each array element is handled by a list adapter obtained from Moshi,
 * so element rules live in the Recommendation adapter. Reading walks every name in the object,
 * keeps the list, skips any other name together with its value, and builds the result only after
 * the object is closed. Writing emits the same one-key object.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ProxyRecommendationsResponse_RecommendationsDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRecommendationsResponse.RecommendationsData>() {
  /**
   * selectName returns 0 for "recommendations" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("recommendations")

  private val listOfRecommendationAdapter: JsonAdapter<List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyRecommendationsResponse.RecommendationsData.Recommendation::class.java), emptySet(),
      "recommendations")

  public override fun toString(): String = buildString(70) {
      append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse.RecommendationsData").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse.RecommendationsData {
    var recommendations: List<ProxyRecommendationsResponse.RecommendationsData.Recommendation>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here instead of being kept as null; if the key appears
        // twice, the later value replaces the earlier one.
        0 -> recommendations = listOfRecommendationAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("recommendations", "recommendations", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws here, after endObject, so {} fails while {"recommendations": []} yields
    // an empty list.
    return ProxyRecommendationsResponse.RecommendationsData(
        recommendations = recommendations ?: throw Util.missingProperty("recommendations",
            "recommendations", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProxyRecommendationsResponse.RecommendationsData?) {
    // The value is never written as JSON null by this adapter; callers needing that must wrap it
    // with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("recommendations")
    listOfRecommendationAdapter.toJson(writer, value_.recommendations)
    writer.endObject()
  }
}
