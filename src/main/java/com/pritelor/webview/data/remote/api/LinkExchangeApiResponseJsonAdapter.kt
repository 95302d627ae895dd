/*
 * Converts LinkExchangeApiResponse to and from a JSON object without reflection. The constructor
 * takes its String and nullable Map<String, String> adapters from the given Moshi. fromJson
 * streams the object's keys into locals and checks the required fields only after the whole object
 * is read. toJson writes url, uuid and headers in that fixed order.
 */
package com.pritelor.webview.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LinkExchangeApiResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkExchangeApiResponse>() {

    /**
     * selectName returns each name's index here (0 url, 1 uuid, 2 headers), so reordering this
     * list breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "url",
        "uuid",
        "headers"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "url"
    )

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "headers"
        )

    override fun fromJson(reader: JsonReader): LinkExchangeApiResponse {
        var localUrl: String? = null
        var localUuid: String? = null
        var localHeaders: Map<String, String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites its earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    localUrl = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here with unexpectedNull; a key that is absent
                    // altogether is caught after endObject instead.
                    if (localUrl == null) {
                        throw Util.unexpectedNull(
                            "url",
                            "url",
                            reader
                        )
                    }
                }

                1 -> {
                    localUuid = stringAdapter.fromJson(reader)
                    if (localUuid == null) {
                        throw Util.unexpectedNull(
                            "uuid",
                            "uuid",
                            reader
                        )
                    }
                }

                2 -> {
                    // A null or absent headers key leaves headers null, so this field never causes
                    // a failure.
                    localHeaders = nullableMapOfStringStringAdapter.fromJson(reader)
                }

                -1 -> {
                    // The unmatched name has not been consumed, so both the name and its value
                    // must be skipped to keep the reader aligned, e.g. for "extra":{"a":1}.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A field that never appeared stays null and throws missingProperty, e.g. {"url":"a"}
        // fails on uuid.
        if (localUrl == null) {
            throw Util.missingProperty(
                "url",
                "url",
                reader
            )
        }
        if (localUuid == null) {
            throw Util.missingProperty(
                "uuid",
                "uuid",
                reader
            )
        }

        return LinkExchangeApiResponse(
            url = localUrl,
            uuid = localUuid,
            headers = localHeaders
        )

    }

    override fun toJson(
        writer: JsonWriter,
        value_: LinkExchangeApiResponse?
    ) {
        // Null values are rejected; nullSafe() must wrap this adapter to write them.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(
            writer,
            value_.url
        )

        writer.name("uuid")
        stringAdapter.toJson(
            writer,
            value_.uuid
        )

        writer.name("headers")
        nullableMapOfStringStringAdapter.toJson(
            writer,
            value_.headers
        )
        writer.endObject()
    }

    override fun toString(): String = StringBuilder(45)
        .append("GeneratedJsonAdapter(")
        .append("LinkExchangeApiResponse")
        .append(')')
        .toString()
}
