/*
 * Moshi adapter that reads and writes ProxyRecommendationsResponse by hand, matching the three
 * JSON keys to constructor properties. Each value goes to an adapter obtained from the Moshi
 * instance passed to the constructor. fromJson accepts the keys in any order, skips unknown ones
 * and leaves absent ones null, while toJson writes all three keys in a fixed order.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProxyRecommendationsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRecommendationsResponse>() {

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("ProxyRecommendationsResponse").append(')')
    }

    /**
     * The positions here are what selectName returns in fromJson: 0 for msg, 1 for data, 2 for
     * error_code, so reordering this list means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(), "msg")

    private val nullableRecommendationsDataAdapter: JsonAdapter<ProxyRecommendationsResponse.RecommendationsData?> =
        moshi.adapter<ProxyRecommendationsResponse.RecommendationsData?>(ProxyRecommendationsResponse.RecommendationsData::class.java,
        emptySet(), "data")

    /**
     * javaObjectType asks for the boxed Integer adapter so that a JSON null can become a null Int;
     * the last argument is the property name Moshi puts in error messages.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "errorCode")

    override fun fromJson(reader: JsonReader): ProxyRecommendationsResponse {
        var msg: String? = null
        var data: ProxyRecommendationsResponse.RecommendationsData? = null
        var errorCode: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> msg = nullableStringAdapter.fromJson(reader)
                1 -> data = nullableRecommendationsDataAdapter.fromJson(reader)
                2 -> errorCode = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No field is required, so an empty object {} yields a response whose three properties are
        // all null.
        return ProxyRecommendationsResponse(
            msg = msg,
            data = data,
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyRecommendationsResponse?) {
        if (value == null) {
            // A null top-level value is refused here; wrapping the adapter in nullSafe() handles
            // null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)

        writer.name("data")
        nullableRecommendationsDataAdapter.toJson(writer, value.data)

        writer.name("error_code")
        nullableIntAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }
}
