/*
 * Converts ConnectionDetailsApiRequest to and from JSON with Moshi, using one String adapter for
 * both fields. Reading accepts keys in any order and skips unknown ones. It fails with a
 * JsonDataException when either field is null or absent. Writing always emits jwt, then otp.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConnectionDetailsApiRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectionDetailsApiRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "jwt",
        "otp"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "jwt")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConnectionDetailsApiRequest)"
    }

    override fun fromJson(reader: JsonReader): ConnectionDetailsApiRequest {
        var name: Int
        reader.beginObject()
        var jwt: String? = null
        var otp: String? = null
        while (reader.hasNext()) {
            // selectName gives 0 for jwt and 1 for otp, matching the options order, or -1 for any
            // other key.
            name = reader.selectName(this.options)
            when (name) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    jwt = this.stringAdapter.fromJson(reader)
                    // A JSON null is rejected at once, with an error naming the field and the
                    // reader's path.
                    if (jwt == null) {
                        throw Util.unexpectedNull("jwt", "jwt", reader)
                    }
                }

                1 -> {
                    otp = this.stringAdapter.fromJson(reader)
                    if (otp == null) {
                        throw Util.unexpectedNull("otp", "otp", reader)
                    }
                }

                else -> {
                }
            }
        }
        reader.endObject()
        // Because both branches throw, jwt and otp are smart-cast to non-null for the constructor
        // call below; for example, {"jwt":"a"} ends here with otp reported missing.
        if (jwt == null) {
            throw Util.missingProperty("jwt", "jwt", reader)
        } else if (otp == null) {
            throw Util.missingProperty("otp", "otp", reader)
        }
        return ConnectionDetailsApiRequest(
            jwt = jwt,
            otp = otp
        )
    }

    /**
     * A null value is refused rather than written as JSON null; callers that want null written
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ConnectionDetailsApiRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("jwt")
            this.stringAdapter.toJson(writer, value_.jwt)
            writer.name("otp")
            this.stringAdapter.toJson(writer, value_.otp)
            writer.endObject()
        }
    }
}
