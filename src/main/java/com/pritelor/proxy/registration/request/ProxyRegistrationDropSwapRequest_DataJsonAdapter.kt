/*
 * Reads and writes the Data part of a drop-swap request, an object whose "add" and "remove" keys
 * each hold a list of items. One list adapter for List<Item>, built from the Moshi instance,
 * handles both keys, so both lists are encoded the same way. Both keys are required on input even
 * when their lists are empty, and unknown keys are skipped.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_DataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyRegistrationDropSwapRequest.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("add", "remove")

    /**
     * Shared by both keys, despite the "add" name given in the lookup.
     */
    private val listOfItemAdapter: JsonAdapter<List<ProxyRegistrationDropSwapRequest.Item>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ProxyRegistrationDropSwapRequest.Item::class.java), emptySet(),
            "add")

    /**
     * 59 = 21 prefix characters + 37 for "ProxyRegistrationDropSwapRequest.Data" + 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Data").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Data {
        var add_0: List<ProxyRegistrationDropSwapRequest.Item>? = null
        var remove_0: List<ProxyRegistrationDropSwapRequest.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> add_0 = this.listOfItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("add",
                        "add", reader)
                1 -> remove_0 = this.listOfItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull("remove",
                        "remove", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consuming the closing brace leaves the reader just after this object, where the
        // enclosing adapter expects to continue.
        reader.endObject()

        // An input such as {"add": []} fails here on the missing "remove", while {"add": [],
        // "remove": []} yields two empty lists.
        return ProxyRegistrationDropSwapRequest.Data(
            add = add_0 ?: throw Util.missingProperty("add", "add", reader),
            remove = remove_0 ?: throw Util.missingProperty("remove", "remove", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ProxyRegistrationDropSwapRequest.Data?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("add")
        this.listOfItemAdapter.toJson(writer, value_.add)
        writer.name("remove")
        this.listOfItemAdapter.toJson(writer, value_.remove)
        writer.endObject()
    }
}
