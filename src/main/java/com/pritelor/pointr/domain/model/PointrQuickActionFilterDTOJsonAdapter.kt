/*
 * Converts PointrQuickActionFilterDTO to and from a JSON object with Moshi. fromJson matches each
 * name against the options table by index, reads fields in any order into locals, and builds the
 * DTO once the object ends. toJson writes all seventeen fields in a fixed order. Value reading and
 * writing goes through four adapters taken from the Moshi instance at construction and reused on
 * every call. Only title is required.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PointrQuickActionFilterDTOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PointrQuickActionFilterDTO>() {
  /**
   * selectName returns a name's position in this list, so the order must match the when branches
   * in fromJson; inserting or reordering a name shifts every later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "color", "activeColor",
      "textColor", "textActiveColor", "borderColor", "borderActiveColor", "minTimeStart",
      "maxTimeStart", "isFavorited", "isRegistered", "entityType", "entitySubtype",
      "detailsDisplayType", "isNearMe", "distance", "analyticsId")

  /**
   * Non-null adapter, used only for title.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Shared by all twelve optional string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "color")

  /**
   * javaObjectType asks for the boxed Boolean, so a JSON null comes back as Kotlin null instead of
   * failing as a primitive adapter would; shared by isFavorited, isRegistered and isNearMe.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isFavorited")

  /**
   * Boxed Integer for the same reason, so distance may be null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "distance")

  override fun toString(): String = "GeneratedJsonAdapter(PointrQuickActionFilterDTO)"

  /**
   * A repeated name overwrites the earlier value, so the last occurrence wins. Example:
   * {"title":"A","distance":5,"x":1} gives title "A", distance 5, every other field null, and x is
   * skipped.
   */
  override fun fromJson(reader: JsonReader): PointrQuickActionFilterDTO? {
    // Every local starts null, so a name missing from the JSON leaves its field null; for title
    // this later triggers missingProperty.
    var title: String? = null
    var color: String? = null
    var activeColor: String? = null
    var textColor: String? = null
    var textActiveColor: String? = null
    var borderColor: String? = null
    var borderActiveColor: String? = null
    var minTimeStart: String? = null
    var maxTimeStart: String? = null
    var isFavorited: Boolean? = null
    var isRegistered: Boolean? = null
    var entityType: String? = null
    var entitySubtype: String? = null
    var detailsDisplayType: String? = null
    var isNearMe: Boolean? = null
    var distance: Int? = null
    var analyticsId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for title fails here with unexpectedNull, which is a different
        // error from a title that is absent.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
            "title", reader)
        1 -> color = nullableStringAdapter.fromJson(reader)
        2 -> activeColor = nullableStringAdapter.fromJson(reader)
        3 -> textColor = nullableStringAdapter.fromJson(reader)
        4 -> textActiveColor = nullableStringAdapter.fromJson(reader)
        5 -> borderColor = nullableStringAdapter.fromJson(reader)
        6 -> borderActiveColor = nullableStringAdapter.fromJson(reader)
        7 -> minTimeStart = nullableStringAdapter.fromJson(reader)
        8 -> maxTimeStart = nullableStringAdapter.fromJson(reader)
        9 -> isFavorited = nullableBooleanAdapter.fromJson(reader)
        10 -> isRegistered = nullableBooleanAdapter.fromJson(reader)
        11 -> entityType = nullableStringAdapter.fromJson(reader)
        12 -> entitySubtype = nullableStringAdapter.fromJson(reader)
        13 -> detailsDisplayType = nullableStringAdapter.fromJson(reader)
        14 -> isNearMe = nullableBooleanAdapter.fromJson(reader)
        15 -> distance = nullableIntAdapter.fromJson(reader)
        16 -> analyticsId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // After the loop hasNext is false, so the reader sits at the closing brace that endObject
    // expects.
    reader.endObject()
    // Optional fields are passed through exactly as read, so an absent key and an explicit null
    // both give null.
    return PointrQuickActionFilterDTO(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        color = color,
        activeColor = activeColor,
        textColor = textColor,
        textActiveColor = textActiveColor,
        borderColor = borderColor,
        borderActiveColor = borderActiveColor,
        minTimeStart = minTimeStart,
        maxTimeStart = maxTimeStart,
        isFavorited = isFavorited,
        isRegistered = isRegistered,
        entityType = entityType,
        entitySubtype = entitySubtype,
        detailsDisplayType = detailsDisplayType,
        isNearMe = isNearMe,
        distance = distance,
        analyticsId = analyticsId
    )
  }

  /**
   * Null is rejected rather than written; callers that need null output wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: PointrQuickActionFilterDTO?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null; with serializeNulls off, the JsonWriter
    // drops a name whose value is null. For example, a filter with only title set becomes
    // {"title":"A"}.
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value.color)
    writer.name("activeColor")
    nullableStringAdapter.toJson(writer, value.activeColor)
    writer.name("textColor")
    nullableStringAdapter.toJson(writer, value.textColor)
    writer.name("textActiveColor")
    nullableStringAdapter.toJson(writer, value.textActiveColor)
    writer.name("borderColor")
    nullableStringAdapter.toJson(writer, value.borderColor)
    writer.name("borderActiveColor")
    nullableStringAdapter.toJson(writer, value.borderActiveColor)
    writer.name("minTimeStart")
    nullableStringAdapter.toJson(writer, value.minTimeStart)
    writer.name("maxTimeStart")
    nullableStringAdapter.toJson(writer, value.maxTimeStart)
    writer.name("isFavorited")
    nullableBooleanAdapter.toJson(writer, value.isFavorited)
    writer.name("isRegistered")
    nullableBooleanAdapter.toJson(writer, value.isRegistered)
    writer.name("entityType")
    nullableStringAdapter.toJson(writer, value.entityType)
    writer.name("entitySubtype")
    nullableStringAdapter.toJson(writer, value.entitySubtype)
    writer.name("detailsDisplayType")
    nullableStringAdapter.toJson(writer, value.detailsDisplayType)
    writer.name("isNearMe")
    nullableBooleanAdapter.toJson(writer, value.isNearMe)
    writer.name("distance")
    nullableIntAdapter.toJson(writer, value.distance)
    writer.name("analyticsId")
    nullableStringAdapter.toJson(writer, value.analyticsId)
    writer.endObject()
  }
}
