/*
 * Reads and writes BadgeSeedResponse as a JSON object whose "seed" is a string and whose
 * "otp_refresh" is an integer, mapping the snake_case key onto the otpRefresh property. Both
 * fields are required. The reader fills nullable locals while scanning keys in any order, then
 * rejects the object if either one is still unset.
 */
package com.pritelor.data.remote.api.badge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BadgeSeedResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BadgeSeedResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("seed", "otp_refresh")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "seed")

    /**
     * Uses the primitive int adapter, so a fractional or out-of-range number such as 1.5 fails
     * with a JsonDataException instead of being truncated.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "otpRefresh")

    /**
     * 39 = 21 characters of prefix + 17 of class name + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BadgeSeedResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BadgeSeedResponse {
        var seed: String? = null
        var otpRefresh: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> seed = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seed",
                        "seed", reader)
                1 -> otpRefresh = this.intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("otpRefresh", "otp_refresh", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Each unrecognized key is skipped together with its whole value, nested or
                    // not, so extra fields in the payload do not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BadgeSeedResponse(
            seed = seed ?: throw Util.missingProperty("seed", "seed", reader),
            otpRefresh = otpRefresh ?: throw Util.missingProperty("otpRefresh", "otp_refresh",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BadgeSeedResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("seed")
        this.stringAdapter.toJson(writer, value_.seed)
        writer.name("otp_refresh")
        this.intAdapter.toJson(writer, value_.otpRefresh)
        writer.endObject()
    }
}
