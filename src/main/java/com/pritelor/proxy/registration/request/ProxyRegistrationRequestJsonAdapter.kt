/*
 * Reads and writes ProxyRegistrationRequest, which wraps the Data that transformToProxyRequestData
 * produces, as an object with one required "data" key. That key's value goes through a Data
 * adapter from the supplied Moshi instance. Unknown keys are skipped, and a null or absent "data"
 * throws. A null request passed to toJson throws NullPointerException unless the adapter is
 * wrapped with nullSafe().
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRegistrationRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val dataAdapter: JsonAdapter<ProxyRegistrationRequest.Data> =
            moshi.adapter(ProxyRegistrationRequest.Data::class.java, emptySet(),
            "data")

    /**
     * 46 = 21 prefix characters + 24 for "ProxyRegistrationRequest" + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationRequest {
        var data_0: ProxyRegistrationRequest.Data? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> data_0 = this.dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                        "data", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the value unread, so skipValue consumes it before
                    // the next hasNext check.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ProxyRegistrationRequest(
            data = data_0 ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyRegistrationRequest?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        this.dataAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
