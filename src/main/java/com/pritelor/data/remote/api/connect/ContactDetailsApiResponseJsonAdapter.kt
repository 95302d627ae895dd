/*
 * Parses and writes ContactDetailsApiResponse, the "data" object inside ContactApiResponse. The
 * profile is delegated to the ContactProfileApiResponse adapter and the notify flag to Moshi's
 * Boolean adapter. fromJson scans the keys once into nullable locals, skips unknown ones, and only
 * constructs the result after endObject, when both values must be set. toJson writes profile and
 * then notify.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContactDetailsApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactDetailsApiResponse>() {

    /**
     * Indices are 0 for "profile" and 1 for "notify"; any other name gives -1.
     */
    private val options = JsonReader.Options.of("profile", "notify")

    private val contactProfileApiResponseAdapter = moshi.adapter<ContactProfileApiResponse>(
        ContactProfileApiResponse::class.java,
        emptySet(),
        "profile"
    )

    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.java,
        emptySet(),
        "notify"
    )

    override fun fromJson(reader: JsonReader): ContactDetailsApiResponse {
        var profile: ContactProfileApiResponse? = null
        var notify: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for profile throws unexpectedNull with the reader's
                // current path.
                0 -> profile = contactProfileApiResponseAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "profile",
                        "profile",
                        reader
                    )
                // A later duplicate "notify" overwrites an earlier one; null is rejected.
                1 -> notify = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "notify",
                        "notify",
                        reader
                    )
                -1 -> {
                    // Unknown keys are discarded with their values so parsing continues at the
                    // next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing keys are detected only here: {"notify":true} passes the loop and then fails on
        // profile.
        return ContactDetailsApiResponse(
            profile ?: throw Util.missingProperty("profile", "profile", reader),
            notify ?: throw Util.missingProperty("notify", "notify", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ContactDetailsApiResponse?) {
        // Null input throws NullPointerException; nullSafe() is the supported way to emit null.
        value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.beginObject()

        // The nested adapter writes the whole profile object as the value of this name.
        writer.name("profile")
        contactProfileApiResponseAdapter.toJson(writer, value_.profile)

        writer.name("notify")
        booleanAdapter.toJson(writer, value_.notify)

        writer.endObject()
    }

    /**
     * The capacity 47 equals the label length: 20 + 1 + 25 + 1.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(ContactDetailsApiResponse)")
    }
}
