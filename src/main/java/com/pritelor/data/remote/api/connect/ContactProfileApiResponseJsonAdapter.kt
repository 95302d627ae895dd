/*
 * Converts contact profile JSON into ContactProfileApiResponse objects and writes them back out,
 * using the same snake_case keys in both directions. The constructor gets one delegate adapter per
 * value type from the given Moshi. fromJson collects fields into local variables and builds the
 * response only after the whole object has been read. toJson writes the fields back in a fixed
 * order.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ContactProfileApiResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContactProfileApiResponse>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the branch
   * numbers 0 to 14 in fromJson. A new key must be added both here and as a branch with the same
   * index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "attendee_id", "first_name",
      "last_name", "email", "phone", "pronouns", "title", "company", "bio", "extra", "picture_url",
      "picture_big_url", "scanned_ts", "edited")

  /**
   * Used only for id, first_name and last_name. A null result from this adapter is turned into an
   * error by fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "attendeeId")

  /**
   * The "extra" object is read as a map of string keys to whatever values Moshi produces for Any.
   */
  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "extra")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.java,
      emptySet(), "edited")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ContactProfileApiResponse").append(')') }

  /**
   * Keys may arrive in any order. A repeated key overwrites its earlier value. For example,
   * {"id":"a","first_name":"B","last_name":"C"} yields a response whose other ten fields are all
   * null.
   */
  override fun fromJson(reader: JsonReader): ContactProfileApiResponse {
    var id: String? = null
    var attendeeId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phone: String? = null
    var pronouns: String? = null
    var title: String? = null
    var company: String? = null
    var bio: String? = null
    var extra: Map<String, Any?>? = null
    var pictureUrl: String? = null
    var pictureBigUrl: String? = null
    var scannedTimestamp: String? = null
    var edited: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here immediately. This is separate from
        // the missing-key check after the loop.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> attendeeId = nullableStringAdapter.fromJson(reader)
        2 -> firstName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("firstName", "first_name", reader)
        3 -> lastName = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("lastName", "last_name", reader)
        4 -> email = nullableStringAdapter.fromJson(reader)
        5 -> phone = nullableStringAdapter.fromJson(reader)
        6 -> pronouns = nullableStringAdapter.fromJson(reader)
        7 -> title = nullableStringAdapter.fromJson(reader)
        8 -> company = nullableStringAdapter.fromJson(reader)
        9 -> bio = nullableStringAdapter.fromJson(reader)
        10 -> extra = nullableMapOfStringAnyAdapter.fromJson(reader)
        11 -> pictureUrl = nullableStringAdapter.fromJson(reader)
        12 -> pictureBigUrl = nullableStringAdapter.fromJson(reader)
        13 -> scannedTimestamp = nullableStringAdapter.fromJson(reader)
        14 -> edited = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The name is skipped before the value. This keeps the reader positioned at the next
          // key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys are checked only after the whole object is read, so a missing id, first_name
    // or last_name throws missingProperty. Absent optional keys simply stay null.
    return ContactProfileApiResponse(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        attendeeId = attendeeId,
        firstName = firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
        lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
        email = email,
        phone = phone,
        pronouns = pronouns,
        title = title,
        company = company,
        bio = bio,
        extra = extra,
        pictureUrl = pictureUrl,
        pictureBigUrl = pictureBigUrl,
        scannedTimestamp = scannedTimestamp,
        edited = edited
    )
  }

  /**
   * Every one of the 15 keys is written, including null ones. Whether null values actually appear
   * in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ContactProfileApiResponse?) {
    // A null top-level value is rejected instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("attendee_id")
    nullableStringAdapter.toJson(writer, value_.attendeeId)
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("pronouns")
    nullableStringAdapter.toJson(writer, value_.pronouns)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, value_.bio)
    writer.name("extra")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.extra)
    writer.name("picture_url")
    nullableStringAdapter.toJson(writer, value_.pictureUrl)
    writer.name("picture_big_url")
    nullableStringAdapter.toJson(writer, value_.pictureBigUrl)
    writer.name("scanned_ts")
    nullableStringAdapter.toJson(writer, value_.scannedTimestamp)
    writer.name("edited")
    nullableBooleanAdapter.toJson(writer, value_.edited)
    writer.endObject()
  }
}
