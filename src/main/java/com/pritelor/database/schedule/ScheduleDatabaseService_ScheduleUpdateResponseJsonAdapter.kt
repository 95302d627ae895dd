/*
 * Maps the JSON object of a schedule update response to
 * `ScheduleDatabaseService.ScheduleUpdateResponse` and back, using Moshi. `fromJson` walks the
 * object's names once, hands each known value to a type-specific adapter and records which fields
 * appeared in a bit mask. If every masked field was seen, it calls the Kotlin constructor
 * directly. Otherwise it calls a constructor that takes the mask, found once by reflection and
 * kept in `constructorRef`, so the class's own defaults fill the absent fields. `toJson` writes
 * the same seven names in a fixed order.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScheduleDatabaseService_ScheduleUpdateResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScheduleDatabaseService.ScheduleUpdateResponse>() {
  /**
   * `selectName` returns a name's position in this list, and the `when` branches 0 to 6 rely on
   * that position, so reordering these names means renumbering the branches; "error_code" feeds
   * the `errorCode` property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "version", "status",
      "type", "content", "size", "error_code")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "msg")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "version")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "size")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

  /**
   * Holds the reflective constructor after its first lookup so later parses that need defaults
   * skip `getDeclaredConstructor`; it is volatile so a reference stored by one thread is seen by
   * others.
   */
  @Volatile
  private var constructorRef:
      Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = null

  override fun toString(): String =
      "GeneratedJsonAdapter(ScheduleDatabaseService.ScheduleUpdateResponse)"

  override fun fromJson(reader: JsonReader):
      ScheduleDatabaseService.ScheduleUpdateResponse {
    var result0: String? = null
    var result1: String? = null
    var result2: String? = null
    var result3: String? = null
    var result4: String? = null
    // `size` starts at 0L as a placeholder; the mask decides whether that value or the class
    // default is used.
    var result5: Long? = 0L
    var result6: Int? = null
    // All bits start set; reading version, status, type, content, size or error_code clears bits
    // 2, 4, 8, 0x10, 0x20 or 0x40.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown names are skipped together with their values, so extra fields in the payload
          // do not fail the parse.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          result0 = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          result1 = stringAdapter.fromJson(reader)
          // Only an explicit JSON null is rejected here; a missing "version" key leaves its bit
          // set and goes to the defaults path.
          if (result1 == null) {
            throw Util.unexpectedNull("version", "version", reader)
          } else {
            mask0 = mask0 and 2.inv()
          }
        }
        2 -> {
          result2 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          result3 = stringAdapter.fromJson(reader)
          if (result3 == null) {
            throw Util.unexpectedNull("type", "type", reader)
          } else {
            mask0 = mask0 and 8.inv()
          }
        }
        4 -> {
          result4 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          result5 = longAdapter.fromJson(reader)
          if (result5 == null) {
            throw Util.unexpectedNull("size", "size", reader)
          } else {
            mask0 = mask0 and 0x20.inv()
          }
        }
        6 -> {
          result6 = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
      }
    }
    reader.endObject()
    // Example: when all six masked fields appear, -1 with bits 1 to 6 cleared equals 0xffffff81
    // and the direct constructor runs; if "content" is absent, bit 0x10 stays set and the
    // reflective path runs.
    if (mask0 == 0xffffff81.toInt()) {
      // 'size' has a primitive type, so it must not be null at this point.
      return ScheduleDatabaseService.ScheduleUpdateResponse(result0, result1!!, result2, result3!!,
          result4, result5!!, result6)
    } else {
      // The looked-up signature is the seven properties plus an int mask and the
      // default-constructor marker; `mask0` goes in as that int and null as the marker.
      val localConstructor: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse> =
          this.constructorRef ?:
          ScheduleDatabaseService.ScheduleUpdateResponse::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              Long::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(result0, result1, result2, result3, result4, result5,
          result6, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter,
      value_: ScheduleDatabaseService.ScheduleUpdateResponse?) {
    // Non-null input is required; callers that may pass null must wrap the adapter with
    // `nullSafe()`.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, value_.msg)

    writer.name("version")
    stringAdapter.toJson(writer, value_.version)

    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)

    writer.name("type")
    stringAdapter.toJson(writer, value_.type)

    writer.name("content")
    nullableStringAdapter.toJson(writer, value_.content)

    writer.name("size")
    longAdapter.toJson(writer, value_.size)

    writer.name("error_code")
    nullableIntAdapter.toJson(writer, value_.errorCode)

    writer.endObject()
  }
}
