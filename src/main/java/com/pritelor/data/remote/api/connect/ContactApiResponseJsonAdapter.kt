/*
 * Reads and writes ContactApiResponse as a JSON object with "msg" and "data" keys. The string is
 * handled by Moshi's String adapter and the nested object by the ContactDetailsApiResponse
 * adapter. fromJson fills two nullable locals while it walks the keys in any order, then requires
 * both of them. toJson always writes msg first and data second.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactApiResponse>() {

    /**
     * Option indices are 0 for "msg" and 1 for "data"; any other key yields -1.
     */
    private val options = JsonReader.Options.of("msg", "data")

    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "msg"
    )

    private val contactDetailsApiResponseAdapter = moshi.adapter<ContactDetailsApiResponse>(
        ContactDetailsApiResponse::class.java,
        emptySet(),
        "data"
    )

    override fun fromJson(reader: JsonReader): ContactApiResponse {
        var msg: String? = null
        var data: ContactDetailsApiResponse? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for "msg" throws immediately instead of waiting for the
                // missing-property check.
                0 -> msg =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "msg",
                        "msg",
                        reader
                    )
                // Error messages name the property "data_" for the JSON key "data".
                1 -> data = contactDetailsApiResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "data_",
                        "data",
                        reader
                    )
                -1 -> {
                    // Skipping both name and value keeps the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both fields are checked only after the whole object is read, so {"msg":"x"} fails here
        // on data, not inside the loop.
        return ContactApiResponse(
            msg ?: throw Util.missingProperty("msg", "msg", reader),
            data ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ContactApiResponse?) {
        // Null input throws here; wrap with nullSafe() to write null values.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()

        // Key order in the output is fixed by these calls, not by the input.
        writer.name("msg")
        stringAdapter.toJson(writer, value_.msg)

        writer.name("data")
        contactDetailsApiResponseAdapter.toJson(writer, value_.data)

        writer.endObject()
    }

    /**
     * 40 matches the label length, 20 + 1 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(ContactApiResponse)")
    }
}
