/*
 * Converts ProxyFavsItem to and from a JSON object with snake_case keys. fromJson accepts keys in
 * any order by matching them against the options table, and each index in that table selects a
 * branch of the when. Five string fields are required and may not be null, while error_code is
 * optional and nullable. toJson writes the same six keys in a fixed order.
 */
package com.pritelor.proxy.favs.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyFavsItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsItem>() {

    /**
     * selectName returns the position in this list, from 0 for object_id to 5 for error_code;
     * reordering it without renumbering the when branches would store values in the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "object_id",
        "timestamp",
        "type",
        "subtype",
        "value",
        "error_code"
    )
    /**
     * One String adapter is shared by all five required string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")
    /**
     * javaObjectType requests the boxed Integer, so a JSON null can come through as a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")
    override fun toString(): String {
        return "GeneratedJsonAdapter(ProxyFavsItem)"
    }
    /**
     * If a key appears twice, the last value wins. An explicit null on a required key throws at
     * once through unexpectedNull, while a missing key throws through missingProperty only after
     * the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): ProxyFavsItem {
        var objectId: String? = null
        var timestamp: String? = null
        var type: String? = null
        var subtype: String? = null
        var value_: String? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    objectId = stringAdapter.fromJson(reader)
                    if (objectId == null) {
                        throw Util.unexpectedNull(
                            "objectId",
                            "object_id",
                            reader
                        )
                    }
                }
                1 -> {
                    timestamp = stringAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull(
                            "timestamp",
                            "timestamp",
                            reader
                        )
                    }
                }
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                3 -> {
                    subtype = stringAdapter.fromJson(reader)
                    if (subtype == null) {
                        throw Util.unexpectedNull(
                            "subtype",
                            "subtype",
                            reader
                        )
                    }
                }
                4 -> {
                    value_ = stringAdapter.fromJson(reader)
                    if (value_ == null) {
                        // Errors for this field report the property name "value__" and the JSON
                        // key "value".
                        throw Util.unexpectedNull(
                            "value__",
                            "value",
                            reader
                        )
                    }
                }
                // An explicit null or an absent error_code both leave errorCode null without an
                // error.
                5 -> errorCode = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so that the reader stays aligned
                    // on the next key.
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed before the required fields are checked, so a missing
        // property is reported at the end of the object.
        reader.endObject()
        return ProxyFavsItem(
            objectId
                ?: throw Util.missingProperty("objectId", "object_id", reader),
            timestamp
                ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            type
                ?: throw Util.missingProperty("type", "type", reader),
            subtype
                ?: throw Util.missingProperty("subtype", "subtype", reader),
            value_
                ?: throw Util.missingProperty("value__", "value", reader),
            errorCode
        )
    }
    override fun toJson(
        writer: JsonWriter,
        value_: ProxyFavsItem?
    ) {
        // A null item throws here rather than writing a JSON null; callers needing nulls wrap the
        // adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in this fixed order, whatever order they had when read.
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("subtype")
        stringAdapter.toJson(writer, value_.subtype)
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.name("error_code")
        nullableIntAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }
}
