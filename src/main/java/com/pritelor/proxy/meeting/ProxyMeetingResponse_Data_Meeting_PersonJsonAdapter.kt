/*
 * Converts a meeting person between JSON objects and the Person model with Moshi. fromJson walks
 * the object key by key, matches each key against the options table by index, and builds the
 * Person only after the closing brace, so a missing "name" is detected only at that point. toJson
 * writes all eight keys in a fixed order. Both directions hand the string values to two adapters
 * taken from the Moshi instance at construction.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ProxyMeetingResponse_Data_Meeting_PersonJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person>() {
  /**
   * The order of these names sets the indices that selectName returns in fromJson, so reordering
   * them would store values in the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "title", "company",
      "description", "email", "website", "picture")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  /**
   * This adapter is used only for "name", the one field the Person requires; every other field
   * goes through nullableStringAdapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.Person").append(')')
      }

  public override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.Person {
    var id: String? = null
    var name: String? = null
    var title: String? = null
    var company: String? = null
    var description: String? = null
    var email: String? = null
    var website: String? = null
    var picture: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a key not listed there.
      when (reader.selectName(options)) {
        0 -> id = nullableStringAdapter.fromJson(reader)
        // An explicit JSON null for "name" fails here with unexpectedNull, while an absent "name"
        // key fails later with missingProperty.
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> title = nullableStringAdapter.fromJson(reader)
        3 -> company = nullableStringAdapter.fromJson(reader)
        4 -> description = nullableStringAdapter.fromJson(reader)
        5 -> email = nullableStringAdapter.fromJson(reader)
        6 -> website = nullableStringAdapter.fromJson(reader)
        7 -> picture = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown key and its whole value are both consumed, so the reader stays on the next
          // key even when the value is a nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the last value wins, because each case simply reassigns its local
    // variable.
    return ProxyMeetingResponse.Data.Meeting.Person(
        id = id,
        name = name ?: throw Util.missingProperty("name", "name", reader),
        title = title,
        company = company,
        description = description,
        email = email,
        website = website,
        picture = picture
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting.Person?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // Optional fields are passed to the writer even when null, and the writer's serializeNulls
    // setting decides whether they come out as null or are left out.
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("email")
    nullableStringAdapter.toJson(writer, value_.email)
    writer.name("website")
    nullableStringAdapter.toJson(writer, value_.website)
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value_.picture)
    writer.endObject()
  }
}
