/*
 * Reads and writes one session-status entry as JSON, mapping the "object_id" key to
 * originalSerial. fromJson reads the object in one pass and matches each key by index against a
 * fixed options table. It builds the entry only after endObject. toJson writes both keys in a
 * fixed order, and one String adapter serves both fields.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ProxySessionStatusResponse_Data_SessionStatusJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxySessionStatusResponse.Data.SessionStatus>() {
    /**
     * The index order must match the when branches in fromJson: 0 is object_id and 1 is status.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "originalSerial")

    override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data.SessionStatus {
        var originalSerial: String? = null
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key throws at once, while a missing key throws later at
                // construction.
                0 -> originalSerial = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("originalSerial", "object_id", reader)
                1 -> status = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("status", "status", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown pairs such as "x": 1 are dropped, so extra keys never fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxySessionStatusResponse.Data.SessionStatus(originalSerial = originalSerial
                ?: throw Util.missingProperty("originalSerial", "object_id", reader),
                status = status
                        ?: throw Util.missingProperty("status", "status", reader))
    }

    /**
     * A null value is rejected here, so callers must wrap the adapter with nullSafe to write null.
     */
    override fun toJson(writer: JsonWriter, value_: ProxySessionStatusResponse.Data.SessionStatus?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        stringAdapter.toJson(writer, value_.originalSerial)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ProxySessionStatusResponse.Data.SessionStatus)"
}
