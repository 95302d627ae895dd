/*
 * Converts ConnectionDetailsApiResponse to and from a JSON object with four required keys:
 * data_version, pending, approved and removed. fromJson reads each key into a local nullable as it
 * walks the object. It builds the response only once all four have been seen with non-null values.
 * toJson writes the four keys in a fixed order. The adapters held in fields are taken from the
 * Moshi instance once, at construction, and reused on every call.
 */
package com.pritelor.data.remote.api

import com.pritelor.data.remote.api.connect.ContactProfileApiResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ConnectionDetailsApiResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ConnectionDetailsApiResponse>() {
  /**
   * Each index here must match a branch of the when in fromJson: 0 is data_version, 1 pending, 2
   * approved and 3 removed. Reordering the names without reordering the branches would put values
   * into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data_version", "pending",
      "approved", "removed")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "dataVersion")

  /**
   * This one adapter serves both pending and approved, because both keys hold lists of
   * ContactProfileApiResponse.
   */
  private val listOfContactProfileApiResponseAdapter:
      JsonAdapter<List<ContactProfileApiResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ContactProfileApiResponse::class.java),
      emptySet(), "pending")

  private val listOfRemovedConnectionApiResponseAdapter:
      JsonAdapter<List<RemovedConnectionApiResponse>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      RemovedConnectionApiResponse::class.java), emptySet(), "removed")

  public override fun toString(): String = "GeneratedJsonAdapter(ConnectionDetailsApiResponse)"

  public override fun fromJson(reader: JsonReader): ConnectionDetailsApiResponse {
    var dataVersion: String? = null
    var pending: List<ContactProfileApiResponse>? = null
    var approved: List<ContactProfileApiResponse>? = null
    var removed: List<RemovedConnectionApiResponse>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys may come in any order, and a repeated key replaces the earlier value. A JSON null for
      // a known key throws a JsonDataException at once.
      when (reader.selectName(options)) {
        0 -> {
            dataVersion = stringAdapter.fromJson(reader)
            if (dataVersion == null) {
              throw Util.unexpectedNull("dataVersion", "data_version", reader)
            }
          }
        1 -> {
            pending = listOfContactProfileApiResponseAdapter.fromJson(reader)
            if (pending == null) {
              throw Util.unexpectedNull("pending", "pending", reader)
            }
          }
        2 -> {
            approved = listOfContactProfileApiResponseAdapter.fromJson(reader)
            if (approved == null) {
              throw Util.unexpectedNull("approved", "approved", reader)
            }
          }
        3 -> {
            removed = listOfRemovedConnectionApiResponseAdapter.fromJson(reader)
            if (removed == null) {
              throw Util.unexpectedNull("removed", "removed", reader)
            }
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Both calls are needed. skipValue drops the whole value, nested objects included, so
            // the loop resumes at the next key.
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // Any key that never appeared throws a missing-property JsonDataException. For example,
    // {"data_version":"3","pending":[]} fails on approved.
    return ConnectionDetailsApiResponse(
        dataVersion = dataVersion ?: throw Util.missingProperty("dataVersion", "data_version",
            reader),
        pending = pending ?: throw Util.missingProperty("pending", "pending", reader),
        approved = approved ?: throw Util.missingProperty("approved", "approved", reader),
        removed = removed ?: throw Util.missingProperty("removed", "removed", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ConnectionDetailsApiResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data_version")
    stringAdapter.toJson(writer, value_.dataVersion)
    writer.name("pending")
    listOfContactProfileApiResponseAdapter.toJson(writer, value_.pending)
    writer.name("approved")
    listOfContactProfileApiResponseAdapter.toJson(writer, value_.approved)
    writer.name("removed")
    listOfRemovedConnectionApiResponseAdapter.toJson(writer, value_.removed)
    writer.endObject()
  }
}
