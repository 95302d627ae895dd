/*
 * Maps ContactApiRequest to and from a JSON object with the single key "data", whose nested object
 * is handled by the ContactDetailsApiRequest adapter taken from the shared Moshi instance. Reading
 * consumes the whole object before building the result, and writing emits that one key.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactApiRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactApiRequest>() {

    /**
     * selectName returns 0 for "data" and -1 for any other key.
     */
    private val options = JsonReader.Options.of("data")

    private val contactDetailsApiRequestAdapter = moshi.adapter<ContactDetailsApiRequest>(
        ContactDetailsApiRequest::class.java,
        emptySet(),
        "contactDetailsApiRequest"
    )

    override fun fromJson(reader: JsonReader): ContactApiRequest {
        var contactDetailsApiRequest: ContactDetailsApiRequest? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails at once; if "data" appears twice, the later value replaces the
                // earlier one.
                0 -> contactDetailsApiRequest =
                    contactDetailsApiRequestAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contactDetailsApiRequest",
                        "data",
                        reader
                    )
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input don't stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The check for an absent "data" key runs only after endObject, so the reader has already
        // consumed the whole object when it throws.
        return ContactApiRequest(
            contactDetailsApiRequest ?: throw Util.missingProperty(
                "contactDetailsApiRequest",
                "data",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: ContactApiRequest?) {
        // Null input is rejected here; nullSafe() wraps the adapter so that null is written
        // instead.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()

        writer.name("data")
        contactDetailsApiRequestAdapter.toJson(writer, value_.contactDetailsApiRequest)

        writer.endObject()
    }

    /**
     * The capacity 39 is the label's exact length: 20 + 1 + 17 + 1.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(ContactApiRequest)")
    }
}
