/*
 * Reads and writes ConnectionApiResponse as a JSON object through Moshi, passing the nested data
 * and error objects to adapters looked up from the same Moshi instance. While the keys are
 * scanned, fields are collected into nullable locals. They are checked only once the object
 * closes, because msg and data are non-null in the class. Unknown keys are skipped, and a repeated
 * key keeps its last value.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConnectionApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectionApiResponse>() {
    /**
     * The index in this list is what selectName returns: msg gives 0, data gives 1, error gives 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "msg",
        "data",
        "error"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")
    private val connectionDetailsApiResponseAdapter: JsonAdapter<ConnectionDetailsApiResponse> =
        moshi.adapter(ConnectionDetailsApiResponse::class.java, emptySet(), "data")
    private val nullableConnectionErrorResponseAdapter: JsonAdapter<ConnectionErrorResponse?> =
        moshi.adapter(ConnectionErrorResponse::class.java, emptySet(), "error")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConnectionApiResponse)"
    }

    override fun fromJson(reader: JsonReader): ConnectionApiResponse {
        var name: Int
        reader.beginObject()
        var msg: String? = null
        var data: ConnectionDetailsApiResponse? = null
        var error: ConnectionErrorResponse? = null
        while (reader.hasNext()) {
            name = reader.selectName(this.options)
            when (name) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    msg = this.stringAdapter.fromJson(reader)
                    // The adapter is typed non-null but can still return null for a JSON null, so
                    // an explicit "msg": null fails here with a JsonDataException from
                    // Util.unexpectedNull before the rest of the object is read.
                    if (msg == null) {
                        throw Util.unexpectedNull("msg", "msg", reader)
                    }
                }

                1 -> {
                    data = this.connectionDetailsApiResponseAdapter.fromJson(reader)
                    if (data == null) {
                        throw Util.unexpectedNull("data_", "data", reader)
                    }
                }

                2 -> {
                    // error may be absent or null; either way it stays null in the result.
                    error = this.nullableConnectionErrorResponseAdapter.fromJson(reader)
                }

                else -> {
                }
            }
        }
        reader.endObject()
        // Only a key that never appeared reaches these checks; for example, {"msg":"ok"} passes
        // the loop but fails here for data.
        if (msg == null) {
            throw Util.missingProperty("msg", "msg", reader)
        } else if (data == null) {
            throw Util.missingProperty("data_", "data", reader)
        } else {
            return ConnectionApiResponse(msg, data, error)
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConnectionApiResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("msg")
            this.stringAdapter.toJson(writer, value_.msg)
            writer.name("data")
            this.connectionDetailsApiResponseAdapter.toJson(writer, value_.data)
            writer.name("error")
            this.nullableConnectionErrorResponseAdapter.toJson(writer, value_.error)
            writer.endObject()
        }
    }
}
