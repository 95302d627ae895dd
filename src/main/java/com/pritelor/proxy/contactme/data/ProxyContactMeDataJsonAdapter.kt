/*
 * Converts ProxyContactMeData to and from JSON with the keys "object_id", "subtype" and
 * "interest". The two string keys may be absent or null. "interest" must be present and non-null.
 * Its value is parsed and written by the ContactMeInterestData adapter taken from the same Moshi
 * instance, so the nested object follows that adapter's rules.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("LocalVariableName")
class ProxyContactMeDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProxyContactMeData>() {
  /**
   * The order here fixes the selectName indices: 0 is object_id, 1 is subtype and 2 is interest.
   * Reordering it means changing the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "subtype", "interest")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "objectId")

  private val contactMeInterestDataAdapter: JsonAdapter<ContactMeInterestData> =
      moshi.adapter(ContactMeInterestData::class.java, emptySet(), "interestdata")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ProxyContactMeData").append(')') }


  public override fun fromJson(reader: JsonReader): ProxyContactMeData {
    var objectId: String? = null
    var subtype: String? = null
    var interestdata: ContactMeInterestData? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // objectId and subtype share one nullable String adapter, so an explicit null and a
        // missing key both leave them null.
        0 -> objectId = nullableStringAdapter.fromJson(reader)
        1 -> subtype = nullableStringAdapter.fromJson(reader)
        2 -> {
          // An explicit "interest": null fails here and the error carries the reader's path. A key
          // that is absent altogether is caught after the loop instead.
          interestdata = contactMeInterestDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "interestdata", "interest", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // interestdata is checked only after the whole object has been read. For example,
    // {"object_id":"a"} reaches endObject and then throws missingProperty for "interest".
    return ProxyContactMeData(
        objectId = objectId,
        subtype = subtype,
        interestdata = interestdata ?: throw Util.missingProperty("interestdata", "interest", reader),
    )
  }


  public override fun toJson(writer: JsonWriter, value_: ProxyContactMeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("object_id")
    nullableStringAdapter.toJson(writer, value_.objectId)
    writer.name("subtype")
    nullableStringAdapter.toJson(writer, value_.subtype)
    writer.name("interest")
    // The nested object is written last, in the same key order as options.
    contactMeInterestDataAdapter.toJson(writer, value_.interestdata)
    writer.endObject()
  }
}
