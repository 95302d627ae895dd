/*
 * Converts between JSON objects with "msg" and "data" keys and BadgeSeedApiResponse, passing the
 * nested object to the BadgeSeedResponse adapter taken from the same Moshi instance. Reading
 * collects each field into a nullable local while keys arrive in any order, and builds the object
 * only after the whole JSON object is consumed. Writing emits both keys in a fixed order.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BadgeSeedApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BadgeSeedApiResponse>() {
    /**
     * Index order matters: selectName returns 0 for "msg" and 1 for "data", which matches the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    private val badgeSeedResponseAdapter: JsonAdapter<BadgeSeedResponse> =
            moshi.adapter(BadgeSeedResponse::class.java, emptySet(), "data")

    /**
     * The capacity of 42 is the exact length of the result: 21 characters of prefix, 20 of class
     * name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("BadgeSeedApiResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BadgeSeedApiResponse {
        var msg: String? = null
        var data_: BadgeSeedResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> msg = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg",
                        "msg", reader)
                1 -> data_ = this.badgeSeedResponseAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("data_", "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key present with a JSON null has already failed as an unexpected null; a key never
        // seen fails here as missing. If a key repeats, the last value wins.
        return BadgeSeedApiResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BadgeSeedApiResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        this.stringAdapter.toJson(writer, value_.msg)
        writer.name("data")
        this.badgeSeedResponseAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
