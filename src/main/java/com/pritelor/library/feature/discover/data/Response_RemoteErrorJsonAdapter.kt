/*
 * Converts Response.RemoteError to and from a JSON object with the keys "title", "code", "status"
 * and "detail". The first three are required and non-null: a JSON null fails inside the read loop,
 * and an absent key fails after the object ends. Only "detail" is optional, so the bit mask tracks
 * just that key. It chooses between the plain constructor and a cached reflective one that applies
 * the class's default for detail. Writing names all four keys in this order.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class Response_RemoteErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Response.RemoteError>() {
  /**
   * selectName returns each key's position here: 0 title, 1 code, 2 status, 3 detail, and -1 for
   * anything else.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "code", "status",
      "detail")

  /**
   * Shared by title and code, whose null results are rejected with unexpectedNull in the loop.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "status")

  private val listOfDetailAdapter: JsonAdapter<List<Response.Detail>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Response.Detail::class.java),
      emptySet(), "detail")

  @Volatile
  private var constructorRef: Constructor<Response.RemoteError>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("Response.RemoteError").append(')') }

  override fun fromJson(reader: JsonReader): Response.RemoteError {
    var title: String? = null
    var code: String? = null
    // Nullable so that a missing "status" can be told apart from a value of 0.
    var status: Int? = null
    var detail: List<Response.Detail>? = null
    // Starts with every bit set, so detail counts as defaulted until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        1 -> {
          code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        }
        2 -> {
          status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
        }
        3 -> {
          detail = listOfDetailAdapter.fromJson(reader)
          // -9 clears only bit 3, the fourth parameter. A present "detail" therefore counts as
          // supplied even when its value is JSON null, giving detail = null rather than the
          // default.
          mask0 = mask0 and -9
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with all four keys ends at -9 and uses the plain constructor, while one
    // without "detail" stays at -1 and goes through reflection.
    if (mask0 == -9) {
      return Response.RemoteError(
          title = title ?: throw Util.missingProperty("title", "title", reader),
          code = code ?: throw Util.missingProperty("code", "code", reader),
          status = status ?: throw Util.missingProperty("status", "status", reader),
          detail = detail
      )
    } else {
      // Defaulted parameters are resolved through the synthetic constructor using the bit mask.
      val localConstructor: Constructor<Response.RemoteError> = this.constructorRef ?:
          Response.RemoteError::class.java.getDeclaredConstructor(java.lang.String::class.java, java.lang.String::class.java, Int::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              // Cached so that later reads skip the lookup, and a race between threads only
              // repeats it.
              this.constructorRef = it }
      // The required fields are checked before the reflective call, so a missing one throws
      // missingProperty just as in the plain branch. mask0 and the null marker fill the last two
      // slots.
      return localConstructor.newInstance(
          title ?: throw Util.missingProperty("title", "title", reader),
          code ?: throw Util.missingProperty("code", "code", reader),
          status ?: throw Util.missingProperty("status", "status", reader),
          detail,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Response.RemoteError?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.name("status")
    intAdapter.toJson(writer, value_.status)
    writer.name("detail")
    listOfDetailAdapter.toJson(writer, value_.detail)
    writer.endObject()
  }
}
