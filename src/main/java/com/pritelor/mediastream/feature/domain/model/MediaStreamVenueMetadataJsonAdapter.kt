/*
 * Converts MediaStreamVenueMetadata to and from a JSON object, using field adapters taken from the
 * given Moshi instance when the adapter is built. fromJson accepts keys in any order, skips
 * unknown ones and builds the model only at the end. toJson writes all six keys in a fixed order.
 */
package com.pritelor.mediastream.feature.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MediaStreamVenueMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<MediaStreamVenueMetadata>() {
    /**
     * The position of each key here is the index selectName returns in fromJson, so reordering
     * this list means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "title",
            "subtitle",
            "sort_order",
            "image_url",
            "mixes")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "identifier")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * javaObjectType requests the boxed Integer so a JSON null can be read as null instead of a
     * primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "sortOrder")
    private val nullableListOfMediaStreamItemMetadataAdapter: JsonAdapter<List<MediaStreamItemMetadata>?> = moshi.adapter(Types.newParameterizedType(List::class.java, MediaStreamItemMetadata::class.java), emptySet(), "mixes")

    override fun toString(): String {
        return buildString(46) { append("GeneratedJsonAdapter(MediaStreamVenueMetadata)") }
    }

    override fun fromJson(reader: JsonReader): MediaStreamVenueMetadata {
        var identifier: String? = null
        var title: String? = null
        var subtitle: String? = null
        var sortOrder: Int? = null
        var imageURL: String? = null
        var mixes: List<MediaStreamItemMetadata>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for "id" fails here, while an absent "id" fails later, when the
                // model is built.
                0 -> identifier = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("identifier", "id", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> subtitle = nullableStringAdapter.fromJson(reader)
                3 -> sortOrder = nullableIntAdapter.fromJson(reader)
                4 -> imageURL = nullableStringAdapter.fromJson(reader)
                5 -> mixes = nullableListOfMediaStreamItemMetadataAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats in the input, the last value read wins, because each branch overwrites
        // its local.
        return MediaStreamVenueMetadata(
                identifier = identifier ?: throw Util.missingProperty("identifier", "id", reader),
                title = title,
                subtitle = subtitle,
                sortOrder = sortOrder,
                imageURL = imageURL,
                mixes = mixes
        )
    }

    override fun toJson(writer: JsonWriter, value_: MediaStreamVenueMetadata?) {
        // A null model is rejected here; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.identifier)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)
        writer.name("sort_order")
        nullableIntAdapter.toJson(writer, value_.sortOrder)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.imageURL)
        writer.name("mixes")
        nullableListOfMediaStreamItemMetadataAdapter.toJson(writer, value_.mixes)
        writer.endObject()
    }
}
