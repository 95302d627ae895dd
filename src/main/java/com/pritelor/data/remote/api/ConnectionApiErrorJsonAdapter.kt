/*
 * Converts ConnectionApiError to and from a JSON object with Moshi. Reading walks the object's
 * keys once and matches each one by index against a fixed list of names. It passes each value to a
 * shared String or Int adapter, so no field is required and keys may come in any order. Writing
 * emits all five keys in a fixed order.
 */
package com.pritelor.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ConnectionApiErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConnectionApiError>() {
    /**
     * Order matters: selectName returns the position in this list, so "status" gives 2, and the
     * list must stay in step with the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "code",
        "status",
        "detail",
        "profile_id"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * The boxed Integer class is requested so that a JSON null can come back as a null status
     * rather than a primitive.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "status")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConnectionApiError)"
    }

    override fun fromJson(reader: JsonReader): ConnectionApiError {
        var name: Int
        reader.beginObject()
        var title: String? = null
        var code: String? = null
        var status: Int? = null
        var detail: String? = null
        var profileId: String? = null
        while (reader.hasNext()) {
            name = reader.selectName(this.options)
            when (name) {
                -1 -> {
                    // selectName leaves an unmatched key unread, so the key is skipped before its
                    // value; unknown keys are ignored this way.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // If a key repeats, the last occurrence wins, and an explicit JSON null clears
                    // an earlier value.
                    title = this.nullableStringAdapter.fromJson(reader)

                }

                1 -> {
                    code = this.nullableStringAdapter.fromJson(reader)

                }

                2 -> {
                    status = this.nullableIntAdapter.fromJson(reader)

                }

                3 -> {
                    detail = this.nullableStringAdapter.fromJson(reader)

                }

                4 -> {
                    profileId = this.nullableStringAdapter.fromJson(reader)

                }

                else -> {
                }
            }
        }
        reader.endObject()
        return ConnectionApiError(
            title = title,
            code = code,
            status = status,
            detail = detail,
            profileId = profileId
        )
    }

    /**
     * Every key is written even when its value is null; whether nulls appear in the output depends
     * on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ConnectionApiError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("title")
            this.nullableStringAdapter.toJson(writer, value_.title)
            writer.name("code")
            this.nullableStringAdapter.toJson(writer, value_.code)
            writer.name("status")
            this.nullableIntAdapter.toJson(writer, value_.status)
            writer.name("detail")
            this.nullableStringAdapter.toJson(writer, value_.detail)
            writer.name("profile_id")
            this.nullableStringAdapter.toJson(writer, value_.profileId)
            writer.endObject()
        }
    }
}
