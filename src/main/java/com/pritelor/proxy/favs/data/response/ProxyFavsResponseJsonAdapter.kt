/*
 * Converts ProxyFavsResponse to and from a JSON object with the keys msg, data and error_code,
 * each value handled by a Moshi adapter for its type. fromJson collects the fields in any order,
 * skips unknown keys and builds the response only after the object ends. toJson writes the three
 * keys in a fixed order.
 */
package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyFavsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    private val listOfProxyFavsItemAdapter: JsonAdapter<List<ProxyFavsItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyFavsItem::class.java),
            emptySet(), "favsList")

    /**
     * Uses the boxed Integer type so that a JSON null reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "errorCode")

    override fun toString(): String = buildString(39) {
	   append("GeneratedJsonAdapter(").append("ProxyFavsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyFavsResponse {
        var msg: String? = null
        var favsList: List<ProxyFavsItem>? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg",
                        "msg", reader)
                1 -> favsList = listOfProxyFavsItemAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("favsList", "data", reader)
                // error_code may be absent or null; both leave errorCode null, so the result
                // cannot tell these cases apart.
                2 -> errorCode = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // msg and data are required: a missing key throws missingProperty here, while an explicit
        // null has already thrown unexpectedNull during reading.
        return ProxyFavsResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader),
            errorCode = errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyFavsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        listOfProxyFavsItemAdapter.toJson(writer, value_.favsList)
        writer.name("error_code")
        // A null errorCode is written as JSON null only if the writer serializes nulls; otherwise
        // Moshi drops the error_code name as well.
        nullableIntAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }
}
