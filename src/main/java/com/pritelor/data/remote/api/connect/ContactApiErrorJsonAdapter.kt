/*
 * Parses an error object with optional title, code, status and detail into ContactApiError, and
 * writes it back out. Unlike the badge adapters, nothing here throws for a missing key or a JSON
 * null: each local just stays null. An empty object therefore yields a ContactApiError with all
 * four fields null.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ContactApiErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ContactApiError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title", "code", "status",
        "detail")

    /**
     * Shared by title and code, since both are nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "title")

    /**
     * javaObjectType selects the boxed Integer, so a JSON null reads as null instead of failing as
     * it would for a primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "status")

    /**
     * Map values are decoded by Moshi's Object adapter, so JSON numbers arrive as Double, strings
     * as String, and nested objects as maps.
     */
    private val nullableListOfMapOfStringAnyAdapter:
            JsonAdapter<List<Map<String, Any>>?> =
                    moshi.adapter(Types.newParameterizedType(List::class.java, Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)),
            emptySet(), "detail")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ContactApiError").append(')')
    }

    override fun fromJson(reader: JsonReader): ContactApiError {
        var title: String? = null
        var code: String? = null
        var status: Int? = null
        var detail: List<Map<String, Any>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> title = this.nullableStringAdapter.fromJson(reader)
                1 -> code = this.nullableStringAdapter.fromJson(reader)
                2 -> status = this.nullableIntAdapter.fromJson(reader)
                3 -> detail = this.nullableListOfMapOfStringAnyAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ContactApiError(
            title = title,
            code = code,
            status = status,
            detail = detail
        )
    }

    /**
     * Null fields still go through writer.name followed by a null value; whether they appear in
     * the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ContactApiError?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("code")
        this.nullableStringAdapter.toJson(writer, value_.code)
        writer.name("status")
        this.nullableIntAdapter.toJson(writer, value_.status)
        writer.name("detail")
        this.nullableListOfMapOfStringAnyAdapter.toJson(writer, value_.detail)
        writer.endObject()
    }
}
