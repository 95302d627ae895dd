/*
 * Moshi adapter for TodayImageResponse.Data, whose four list fields are each optional and
 * nullable. Reading records in a bit mask which keys appeared. If all four were present, it calls
 * the constructor directly. Otherwise it uses the synthetic defaults constructor, which is found
 * by reflection once and cached, so absent fields take their declared defaults. Writing always
 * emits all four keys in a fixed order.
 */
package com.pritelor.library.feature.today.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.jvm.Volatile

internal class TodayImageResponse_DataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TodayImageResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("morning", "afternoon",
      "evening", "all")

  private val nullableListOfImageAssetAdapter: JsonAdapter<List<ImageAsset>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageAsset::class.java), emptySet(),
      "morning")

  /**
   * Concurrent first reads may each look up the constructor. The volatile write makes a stored one
   * visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<TodayImageResponse.Data>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("TodayImageResponse.Data").append(')') }

  override fun fromJson(reader: JsonReader): TodayImageResponse.Data {
    var morning: List<ImageAsset>? = null
    var afternoon: List<ImageAsset>? = null
    var evening: List<ImageAsset>? = null
    var all: List<ImageAsset>? = null
    // The mask starts with all bits set. Each key found clears its bit: morning is bit 0,
    // afternoon bit 1, evening bit 2 and all bit 3. A key present with a JSON null still clears
    // its bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          morning = nullableListOfImageAssetAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          afternoon = nullableListOfImageAssetAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          evening = nullableListOfImageAssetAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          all = nullableListOfImageAssetAdapter.fromJson(reader)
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
    // When all four bits are cleared, the mask equals 0xfffffff0. If only morning and all appear,
    // mask0 is 0xfffffff6, and the still-set bits 1 and 2 tell the defaults constructor to use the
    // defaults for afternoon and evening.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TodayImageResponse.Data(
          morning = morning,
          afternoon = afternoon,
          evening = evening,
          all = all
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<TodayImageResponse.Data> = this.constructorRef ?:
          TodayImageResponse.Data::class.java.getDeclaredConstructor(List::class.java, List::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // The mask is passed as the int parameter. The trailing null fills the default-constructor
      // marker parameter.
      return localConstructor.newInstance(
          morning,
          afternoon,
          evening,
          all,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TodayImageResponse.Data?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("morning")
    nullableListOfImageAssetAdapter.toJson(writer, value_.morning)
    writer.name("afternoon")
    nullableListOfImageAssetAdapter.toJson(writer, value_.afternoon)
    writer.name("evening")
    nullableListOfImageAssetAdapter.toJson(writer, value_.evening)
    writer.name("all")
    nullableListOfImageAssetAdapter.toJson(writer, value_.all)
    writer.endObject()
  }
}
