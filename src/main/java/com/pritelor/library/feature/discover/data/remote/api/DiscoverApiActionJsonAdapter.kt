/*
 * Converts a JSON object with "title" and "link" keys to DiscoverApiAction and back, as a Moshi
 * adapter. Reading walks the object's fields, maps each known name to an index through options,
 * and skips unknown names. It then requires both values to be present and non-null. Writing
 * rejects a null value and emits both fields in a fixed order.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiActionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiAction>() {

    /**
     * selectName returns each name's position in this list, so 0 is title and 1 is link;
     * reordering these names would swap the two fields.
     */
    private val options = JsonReader.Options.of(
        "title",
        "link",
    )

    /**
     * One String adapter is shared by both fields.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "title",
    )

    override fun fromJson(reader: JsonReader): DiscoverApiAction {
        reader.beginObject()

        var title: String? = null
        var link: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while an absent key is only caught
                // after the object ends.
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title",
                    "title",
                    reader,
                )

                1 -> link = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "link",
                    "link",
                    reader,
                )

                -1 -> {
                    // An index of -1 means the name is not in options, so the name and its value
                    // are both skipped to keep the reader on the next field.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // For example, {"title":"A"} passes the loop but fails the link check below.
        if (title == null) {
            throw Util.missingProperty("title", "title", reader)
        }

        if (link == null) {
            throw Util.missingProperty("link", "link", reader)
        }

        return DiscoverApiAction(
            title = title,
            link = link,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: DiscoverApiAction?,
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("link")
        stringAdapter.toJson(writer, value_.link)
        writer.endObject()
    }

    /**
     * Produces "GeneratedJsonAdapter(DiscoverApiAction)".
     */
    override fun toString(): String = buildString(capacity = 39) {
        append("GeneratedJsonAdapter")
        append('(')
        append("DiscoverApiAction")
        append(')')
    }
}
