/*
 * Converts a data-extension JSON object to and from a DataExtension value. Only key is required.
 * value, title, subtitle and picture_url each clear their own bit in a mask when present. After
 * reading, the mask selects the direct constructor when all four appeared, or otherwise a cached
 * reflected constructor that lets the class fill defaults for the missing ones.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProxyMeetingResponse_Data_Meeting_DataExtensionJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting.DataExtension>() {
  private val options: JsonReader.Options = JsonReader.Options.of("key", "value", "title",
      "subtitle", "picture_url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "value")

  override fun toString(): String = buildString(69) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting.DataExtension").append(')')
       }

  @Volatile
  private var constructorRef:
      Constructor<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting.DataExtension {
    var key: String? = null
    var value: String? = null
    var title: String? = null
    var subtitle: String? = null
    var pictureUrl: String? = null
    // Bits 1 to 4 track value, title, subtitle and pictureUrl, the parameters after key. A set bit
    // means that parameter takes its default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null key fails here; an absent key is only reported after the loop, by
        // missingProperty.
        0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        1 -> {
          value = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the JSON value is null, so an explicit null is passed
          // through instead of being replaced by the default.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          subtitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pictureUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 (0x1e) cleared, which means all four optional keys were
    // present.
    if (mask0 == 0xffffffe1.toInt()) {
      return ProxyMeetingResponse.Data.Meeting.DataExtension(
          key = key ?: throw Util.missingProperty("key", "key", reader),
          value = value,
          title = title,
          subtitle = subtitle,
          pictureUrl = pictureUrl
      )
    } else {
      // Example: an object with only key and title gives mask0 = -1 and 0xfffffffb = 0xfffffffb.
      // Bits 1, 3 and 4 stay set, so value, subtitle and pictureUrl take their defaults. The
      // constructor lookup is kept in constructorRef after the first time.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProxyMeetingResponse.Data.Meeting.DataExtension::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          key ?: throw Util.missingProperty("key", "key", reader),
          value,
          title,
          subtitle,
          pictureUrl,
          mask0,
          null
      )
    }
  }

  override
      /**
       * Writes the five keys in a fixed order. key goes through the non-null adapter, and the rest
       * may carry null. Passing a null DataExtension throws instead of writing anything.
       */
      fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting.DataExtension?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value_.value)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value_.subtitle)
    writer.name("picture_url")
    nullableStringAdapter.toJson(writer, value_.pictureUrl)
    writer.endObject()
  }
}
