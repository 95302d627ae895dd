/*
 * Reads and writes ProxyAuthResponse as a JSON object with the keys request_id, data, error_code
 * and msg, all of them nullable. Nested data objects go through the Data adapter obtained from
 * Moshi, and error_code goes through a boxed Int adapter. A four-bit mask tracks which keys were
 * seen and chooses between the plain constructor and the cached default-argument constructor.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyAuthResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxyAuthResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("request_id", "data",
      "error_code", "msg")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "requestId")

  private val nullableDataAdapter: JsonAdapter<Data?> = moshi.adapter(Data::class.java, emptySet(),
      "data")

  /**
   * javaObjectType asks for Integer rather than int, so a JSON null maps to a null errorCode.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  @Volatile
  private var constructorRef: Constructor<ProxyAuthResponse>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ProxyAuthResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ProxyAuthResponse {
    var requestId: String? = null
    var data: Data? = null
    // Starts as null, not 0; the default of 0 applies only through the constructor, when
    // error_code is absent.
    var errorCode: Int? = null
    var errorMessage: String? = null
    // Bits 0 to 3 follow the order of the options table, and reading each key clears its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          requestId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          data = nullableDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          errorCode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          errorMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All four keys being present gives 0xfffffff0, the only case that skips the reflective path.
    if (mask0 == 0xfffffff0.toInt()) {
      return ProxyAuthResponse(
        requestId = requestId,
        data = data,
        errorCode = errorCode,
        errorMessage = errorMessage
      )
    } else {
      // Example: JSON with only request_id and msg leaves the mask at 0xfffffff6. Bits 1 and 2
      // then tell the constructor to use defaults, making data null and errorCode 0, whereas an
      // explicit null error_code clears bit 2 and keeps null.
      val localConstructor: Constructor<ProxyAuthResponse> =
          this.constructorRef ?:
          ProxyAuthResponse::class.java.getDeclaredConstructor(String::class.java,
              Data::class.java, Int::class.javaObjectType, String::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      return localConstructor.newInstance(
          requestId,
          data,
          errorCode,
          errorMessage,
          mask0,
          null
      )
    }
  }

  /**
   * Each property is handed to its adapter, null values included, under the same names fromJson
   * reads.
   */
  public override fun toJson(writer: JsonWriter, value_: ProxyAuthResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    nullableStringAdapter.toJson(writer, value_.requestId)
    writer.name("data")
    nullableDataAdapter.toJson(writer, value_.data)
    writer.name("error_code")
    nullableIntAdapter.toJson(writer, value_.errorCode)
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.errorMessage)
    writer.endObject()
  }
}
