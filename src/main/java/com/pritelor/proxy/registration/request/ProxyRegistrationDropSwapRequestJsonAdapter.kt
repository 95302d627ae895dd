/*
 * Reads and writes ProxyRegistrationDropSwapRequest as an object with one required "data" key,
 * whose value goes through a Data adapter taken from the supplied Moshi instance. fromJson skips
 * unknown keys and throws if "data" is absent or null. toJson rejects a null request and writes
 * only that key.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRegistrationDropSwapRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapRequest.Data> =
            moshi.adapter(ProxyRegistrationDropSwapRequest.Data::class.java, emptySet(), "data")

    /**
     * Capacity 54 is the exact text length: 21 characters of prefix, 32 of the type name and 1
     * closing parenthesis.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest {
        var data_0: ProxyRegistrationDropSwapRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, 0 for "data", or -1 for any other
            // key. A repeated "data" key overwrites the earlier value.
            when (reader.selectName(this.options)) {
                0 -> data_0 = this.dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                        "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ProxyRegistrationDropSwapRequest(
            data = data_0 ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyRegistrationDropSwapRequest?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
