/*
 * Reads and writes Data as a JSON object with the nullable string keys sso_token and sso_id. While
 * reading, a bit mask records which keys appeared. When both appeared, Data is built directly;
 * otherwise the Kotlin default-argument constructor is called reflectively, so absent keys take
 * their parameter defaults. That constructor is looked up once and then cached.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("sso_token", "sso_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "ssoToken")

  @Volatile
  private var constructorRef: Constructor<Data>? = null

  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("Data").append(')') }

  public override fun fromJson(reader: JsonReader): Data {
    var ssoToken: String? = null
    var ssoId: String? = null
    // All bits start set; clearing bit 0 marks sso_token as read, and clearing bit 1 marks sso_id
    // as read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ssoToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          ssoId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when both low bits are cleared, for example -1 and 0xfffffffe and 0xfffffffd
    // gives 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      return Data(
        ssoToken = ssoToken,
        ssoId = ssoId
      )
    } else {
      // With only sso_token present the mask is 0xfffffffe, and bit 1 still being set tells the
      // constructor to use the default for ssoId rather than the null held here.
      val localConstructor: Constructor<Data> =
          this.constructorRef ?:
          Data::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // The volatile field lets a constructor found by one thread be seen by others; a
              // race only repeats the lookup.
              this.constructorRef = it }
      return localConstructor.newInstance(ssoToken, ssoId, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sso_token")
    nullableStringAdapter.toJson(writer, value_.ssoToken)
    writer.name("sso_id")
    nullableStringAdapter.toJson(writer, value_.ssoId)
    writer.endObject()
  }
}
