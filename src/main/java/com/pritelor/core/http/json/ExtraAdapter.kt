/*
 * A Moshi adapter pair for an event's extra. Reading walks the object field by field and keeps the
 * three known names as strings or nulls. Writing emits the same three names in a fixed order.
 */
package com.pritelor.core.http.json

import com.pritelor.multievent.data.ClusterEvent
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * An event's "extra": an object of value, authUrl and authToken; empty or missing fields are null.
 */
class ExtraAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): ClusterEvent.Extra? {
        // A JSON null gives a null extra rather than one with all fields null.
        if (reader.peek() == JsonReader.Token.NULL) return reader.nextNull()
        var value: String? = null
        var authUrl: String? = null
        var authToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Each field value is read as a string or a null. Names other than the three are read
            // and dropped.
            val text = if (reader.peek() == JsonReader.Token.NULL) reader.nextNull<String>() else reader.nextString()
            when (name) {
                "value" -> value = text
                "authUrl" -> authUrl = text
                "authToken" -> authToken = text
            }
        }
        reader.endObject()
        // Fields absent from the object stay null.
        return ClusterEvent.Extra(value, authUrl, authToken)
    }

    @ToJson
    fun toJson(writer: JsonWriter, extra: ClusterEvent.Extra?) {
        if (extra == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        // Written in the fixed order value, authUrl, authToken.
        writer.name("value").value(extra.value)
        writer.name("authUrl").value(extra.authUrl)
        writer.name("authToken").value(extra.authToken)
        writer.endObject()
    }
}
