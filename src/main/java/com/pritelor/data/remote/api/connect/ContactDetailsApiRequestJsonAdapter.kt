/*
 * Converts ContactDetailsApiRequest to and from a JSON object holding "profile" and "notify". The
 * nested profile goes through the ContactProfileApiRequest adapter, and the flag goes through
 * Moshi's Boolean adapter. This adapter is what ContactApiRequestJsonAdapter calls for its "data"
 * value. Parsing accepts keys in any order and ignores extras, but requires both keys to be
 * present and non-null.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactDetailsApiRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactDetailsApiRequest>() {

    /**
     * selectName gives 0 for "profile", 1 for "notify", and -1 for anything else.
     */
    private val options = JsonReader.Options.of("profile", "notify")

    private val contactProfileApiRequestAdapter = moshi.adapter<ContactProfileApiRequest>(
        ContactProfileApiRequest::class.java,
        emptySet(),
        "profile"
    )

    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.java,
        emptySet(),
        "notify"
    )

    override fun fromJson(reader: JsonReader): ContactDetailsApiRequest {
        var profile: ContactProfileApiRequest? = null
        var notify: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null profile object throws right away; a repeated "profile" key keeps the last
                // value.
                0 -> profile = contactProfileApiRequestAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "profile",
                        "profile",
                        reader
                    )
                // The Boolean is boxed and nullable here so that a key that never appears can be
                // told apart from false.
                1 -> notify = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "notify",
                        "notify",
                        reader
                    )
                -1 -> {
                    // Unrecognised keys are consumed and ignored, so new server fields are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For example, {"profile":{…}} without "notify" reaches this point with notify still null
        // and throws missingProperty.
        return ContactDetailsApiRequest(
            profile ?: throw Util.missingProperty("profile", "profile", reader),
            notify ?: throw Util.missingProperty("notify", "notify", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ContactDetailsApiRequest?) {
        // A null value is not written as JSON null; the caller must use nullSafe().
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()

        // The profile is always written before notify, whatever order the input had.
        writer.name("profile")
        contactProfileApiRequestAdapter.toJson(writer, value_.profile)

        writer.name("notify")
        booleanAdapter.toJson(writer, value_.notify)

        writer.endObject()
    }

    /**
     * The capacity 46 is the label length: 20 + 1 + 24 + 1.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(ContactDetailsApiRequest)")
    }
}
