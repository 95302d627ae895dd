/*
 * Hand-written Moshi adapters that read and write the JSON for the Discover response, the screen
 * and the quick link. Each fromJson walks the object's keys, matches them against a fixed name
 * list, skips keys it does not know and checks required fields once the object closes. Each toJson
 * writes every key in a fixed order. Nested values go through adapters asked from the Moshi
 * instance passed in, so a screen's containers and a quick link's image use whatever adapter that
 * instance has for those types.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

// Adapters for the API classes that have no committed adapter, written like the committed ones
// (Moshi finds "<Class>JsonAdapter" through @JsonClass(generateAdapter = true)).

class DiscoverApiResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverApiResponse>() {
    /**
     * Index 0 returned by selectName is "data"; the order of names here sets the branches of the
     * when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data")
    private val nullableScreenAdapter: JsonAdapter<DiscoverApiScreen?> =
        moshi.adapter(DiscoverApiScreen::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverApiResponse)"

    /**
     * A missing "data" key leaves data null, and if the key comes twice the later value wins.
     */
    override fun fromJson(reader: JsonReader): DiscoverApiResponse {
        var data: DiscoverApiScreen? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> data = nullableScreenAdapter.fromJson(reader)
                -1 -> {
                    // selectName does not consume a name it fails to match, so the name is skipped
                    // before its value to keep the reader in step.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiscoverApiResponse(data = data)
    }

    override fun toJson(writer: JsonWriter, value_: DiscoverApiResponse?) {
        // A null value is refused outright; wrapping this adapter with nullSafe() is how null gets
        // written.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("data")
        nullableScreenAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}

class DiscoverApiScreenJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverApiScreen>() {
    /**
     * Option indexes 0 to 3 are the branches of fromJson, and "start_time" is the JSON name behind
     * startTime.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "start_time", "containers")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "startTime")
    private val nullableListOfContainerAdapter: JsonAdapter<List<DiscoverApiContainer>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverApiContainer::class.java), emptySet(), "containers")

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverApiScreen)"

    override fun fromJson(reader: JsonReader): DiscoverApiScreen {
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var containers: List<DiscoverApiContainer>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for id or name throws unexpectedNull at once, while an
                // absent key is only caught after endObject by missingProperty.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> startTime = nullableStringAdapter.fromJson(reader)
                // Absent containers stay null rather than becoming an empty list.
                3 -> containers = nullableListOfContainerAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"s1","extra":1} skips "extra" but has no name, so missingProperty for
        // "name" is thrown here.
        return DiscoverApiScreen(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            startTime = startTime,
            containers = containers,
        )
    }

    /**
     * Keys are written under the same JSON names fromJson reads (id, name, start_time,
     * containers), so written output reads back.
     */
    override fun toJson(writer: JsonWriter, value_: DiscoverApiScreen?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("start_time")
        nullableStringAdapter.toJson(writer, value_.startTime)
        writer.name("containers")
        nullableListOfContainerAdapter.toJson(writer, value_.containers)
        writer.endObject()
    }
}

class DiscoverApiQuickLinkJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverApiQuickLink>() {
    /**
     * The image is read as a nested object under "image", while link and label may be null or
     * absent.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("link", "label", "image")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "link")
    private val imageAdapter: JsonAdapter<DiscoverApiQuickLinkImageUrl> =
        moshi.adapter(DiscoverApiQuickLinkImageUrl::class.java, emptySet(), "image")

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverApiQuickLink)"

    override fun fromJson(reader: JsonReader): DiscoverApiQuickLink {
        var link: String? = null
        var label: String? = null
        var image: DiscoverApiQuickLinkImageUrl? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> link = nullableStringAdapter.fromJson(reader)
                1 -> label = nullableStringAdapter.fromJson(reader)
                // Image is the one required field: a null throws here, and an absent key throws
                // when the object is built.
                2 -> image = imageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiscoverApiQuickLink(
            link = link,
            label = label,
            image = image ?: throw Util.missingProperty("image", "image", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: DiscoverApiQuickLink?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("link")
        nullableStringAdapter.toJson(writer, value_.link)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
