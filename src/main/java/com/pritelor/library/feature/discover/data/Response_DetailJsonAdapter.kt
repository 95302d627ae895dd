/*
 * Converts Response.Detail to and from a JSON object whose only known key is "msg", held in the
 * message property. While reading, a bit mask records whether "msg" appeared. If it did, the plain
 * constructor is called. If not, a constructor found by reflection takes the mask so the class's
 * defaults apply, and that constructor is cached after the first lookup.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class Response_DetailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Response.Detail>() {
  /**
   * selectName returns 0 for "msg" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<Response.Detail>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("Response.Detail").append(')') }

  override fun fromJson(reader: JsonReader): Response.Detail {
    var message: String? = null
    // -1 sets every bit, so every parameter starts out marked as defaulted.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = nullableStringAdapter.fromJson(reader)
          // -3 clears only bit 1, the message slot, so a present "msg" counts as supplied even
          // when its value is JSON null.
          mask0 = mask0 and -3
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"msg":"x"} ends at -3 and takes the plain constructor, while {} stays at -1 and
    // goes through reflection.
    if (mask0 == -3) {
      return Response.Detail(
        message = message
      )
    } else {
      // Defaulted parameters are resolved through the synthetic constructor using the bit mask.
      val localConstructor: Constructor<Response.Detail> = this.constructorRef ?:
          Response.Detail::class.java.getDeclaredConstructor(List::class.java, java.lang.String::class.java, java.lang.String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Threads racing here only repeat the same lookup.
              this.constructorRef = it }
      return localConstructor.newInstance(
          null,
          message,
          null,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Response.Detail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
