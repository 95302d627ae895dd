/*
 * Converts ContactMeInterestData to and from a JSON object whose only recognised key is "message".
 * The value may be a string or null. When reading, any other keys are skipped. When writing, that
 * one key is emitted from contactMeReason through the nullable String adapter.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("LocalVariableName")
class ContactMeInterestDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContactMeInterestData>() {
  /**
   * selectName returns index 0 for "message" and -1 for any other key, which the when branches in
   * fromJson depend on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("message")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "contactMeReason")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("ContactMeInterestData").append(')') }


  /**
   * A missing or null "message" leaves contactMeReason null instead of failing, so {"x":1} yields
   * ContactMeInterestData(null).
   */
  public override fun fromJson(reader: JsonReader): ContactMeInterestData {
    var contactMeReason: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> contactMeReason = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ContactMeInterestData(
        contactMeReason = contactMeReason,
    )
  }


  public override fun toJson(writer: JsonWriter, value_: ContactMeInterestData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("message")
    // The nullable adapter accepts a null reason, so the only input that throws here is a null
    // object itself.
    nullableStringAdapter.toJson(writer, value_.contactMeReason)
    writer.endObject()
  }
}
