/*
 * Reads and writes one drop-swap item as {"object_id": ..., "type": ..., "subtype": ...}. Only
 * object_id is required: a null value for it fails as soon as it is read, and its absence fails
 * once the object ends. Type and subtype may be null or missing, and then they stay null. On
 * output all three keys are written in fixed order, and unknown input keys are skipped.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_ItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRegistrationDropSwapRequest.Item>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "objectId")

    /**
     * Obtained by the same String lookup as stringAdapter. The difference lies only in fromJson,
     * which accepts a null from this adapter but throws on a null object_id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "type")

    /**
     * 59 = 21 prefix characters + 37 for "ProxyRegistrationDropSwapRequest.Item" + 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Item").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Item {
        var objectId_0: String? = null
        var type_0: String? = null
        var subtype_0: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> objectId_0 = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
                        "object_id", reader)
                // An input such as {"object_id": "x", "type": null} gives an item with null type
                // and null subtype, not an error.
                1 -> type_0 = this.nullableStringAdapter.fromJson(reader)
                2 -> subtype_0 = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return ProxyRegistrationDropSwapRequest.Item(
            objectId = objectId_0 ?: throw Util.missingProperty("objectId", "object_id", reader),
            type = type_0,
            subtype = subtype_0
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyRegistrationDropSwapRequest.Item?):
            Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        this.stringAdapter.toJson(writer, value_.objectId)
        writer.name("type")
        this.nullableStringAdapter.toJson(writer, value_.type)
        writer.name("subtype")
        this.nullableStringAdapter.toJson(writer, value_.subtype)
        writer.endObject()
    }
}
