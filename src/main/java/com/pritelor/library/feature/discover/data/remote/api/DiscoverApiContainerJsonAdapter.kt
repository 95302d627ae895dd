/*
 * Converts one discover container between JSON and DiscoverApiContainer, in both directions, using
 * Moshi. The constructor asks the given Moshi for one adapter per value type, and both directions
 * reuse those adapters. fromJson reads keys in any order into local variables. It then builds the
 * object, and it fails if id, type, sort_order or title is missing or null. toJson writes all
 * twenty keys in a fixed order. The nested action, image and link-list values are handled by
 * whatever adapters Moshi supplies for those types.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiscoverApiContainerJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DiscoverApiContainer>() {
  /**
   * selectName returns a key's position in this list, and fromJson's branches depend on that
   * position, so reordering or inserting a name here needs the same change in the when. For
   * example, "links" is at index 16 and fills quickLinks, so the JSON key does not match the
   * property name.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "type", "sort_order", "title", "subtitle", "bg_color",
      "max_visible_count", "obj_type", "sub_type", "detail_display_types", "source", "timeframe",
      "action", "image", "list_id", "dark_overlay", "links", "layout_type", "image_layout",
      "with_image")

  /**
   * One shared adapter reads and writes all four required strings, not just id. The last argument
   * only names a property for Moshi's diagnostics.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Primitive Int adapter for the required sort_order. A JSON null here fails instead of reading
   * as null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sortOrder")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "subtitle")

  /**
   * The boxed Int type is requested so that a JSON null for max_visible_count reads as null
   * instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxVisibleCount")

  private val nullableDiscoverApiActionAdapter: JsonAdapter<DiscoverApiAction?> =
      moshi.adapter(DiscoverApiAction::class.java, emptySet(), "action")

  private val nullableDiscoverApiImageAdapter: JsonAdapter<DiscoverApiImage?> =
      moshi.adapter(DiscoverApiImage::class.java, emptySet(), "image")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "darkOverlay")

  /**
   * The adapter is built for the parameterized type List<DiscoverApiQuickLink>, so each element is
   * read by the DiscoverApiQuickLink adapter that Moshi supplies.
   */
  private val nullableListOfDiscoverApiQuickLinkAdapter:
      JsonAdapter<List<DiscoverApiQuickLink>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverApiQuickLink::class.java),
          emptySet(), "quickLinks")

  /**
   * The capacity of 42 is the exact result length: 21 characters for the prefix, 20 for the type
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DiscoverApiContainer").append(')') }

  /**
   * Each key writes only its own local variable, so key order does not matter, and a repeated key
   * keeps its last value. Unknown keys are skipped, so new server fields do not break parsing.
   */
  override fun fromJson(reader: JsonReader): DiscoverApiContainer {
    var id: String? = null
    var type: String? = null
    var sortOrder: Int? = null
    var title: String? = null
    var subtitle: String? = null
    var bgColor: String? = null
    var maxVisibleCount: Int? = null
    var objType: String? = null
    var subType: String? = null
    var detailDisplayTypes: String? = null
    var source: String? = null
    var timeframe: String? = null
    var action: DiscoverApiAction? = null
    var image: DiscoverApiImage? = null
    var listId: String? = null
    var darkOverlay: Boolean? = null
    var quickLinks: List<DiscoverApiQuickLink>? = null
    var layoutType: String? = null
    var imageLayout: String? = null
    var withImage: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null on a required key fails at once. The exception names both the
        // Kotlin property and the JSON key.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> sortOrder = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortOrder",
            "sort_order", reader)
        3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        // For the optional fields, an absent key and an explicit null both leave null, so the
        // result cannot tell the two apart.
        4 -> subtitle = nullableStringAdapter.fromJson(reader)
        5 -> bgColor = nullableStringAdapter.fromJson(reader)
        6 -> maxVisibleCount = nullableIntAdapter.fromJson(reader)
        7 -> objType = nullableStringAdapter.fromJson(reader)
        8 -> subType = nullableStringAdapter.fromJson(reader)
        9 -> detailDisplayTypes = nullableStringAdapter.fromJson(reader)
        10 -> source = nullableStringAdapter.fromJson(reader)
        11 -> timeframe = nullableStringAdapter.fromJson(reader)
        12 -> action = nullableDiscoverApiActionAdapter.fromJson(reader)
        13 -> image = nullableDiscoverApiImageAdapter.fromJson(reader)
        14 -> listId = nullableStringAdapter.fromJson(reader)
        15 -> darkOverlay = nullableBooleanAdapter.fromJson(reader)
        16 -> quickLinks = nullableListOfDiscoverApiQuickLinkAdapter.fromJson(reader)
        17 -> layoutType = nullableStringAdapter.fromJson(reader)
        18 -> imageLayout = nullableStringAdapter.fromJson(reader)
        19 -> withImage = nullableBooleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the whole value, not just the name, also steps over nested objects or arrays
          // under an unknown key, so the next hasNext sees a real key.
          reader.skipValue()
        }
      }
    }
    // The whole object is consumed before any required-field check. A missing key is therefore
    // reported only after the reader has passed the closing brace.
    reader.endObject()
    // For example, {"id":"a","type":"b","title":"c"} with no sort_order reaches this point with
    // sortOrder null and fails with missingProperty("sortOrder", "sort_order").
    return DiscoverApiContainer(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        sortOrder = sortOrder ?: throw Util.missingProperty("sortOrder", "sort_order", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        subtitle = subtitle,
        bgColor = bgColor,
        maxVisibleCount = maxVisibleCount,
        objType = objType,
        subType = subType,
        detailDisplayTypes = detailDisplayTypes,
        source = source,
        timeframe = timeframe,
        action = action,
        image = image,
        listId = listId,
        darkOverlay = darkOverlay,
        quickLinks = quickLinks,
        layoutType = layoutType,
        imageLayout = imageLayout,
        withImage = withImage
    )
  }

  /**
   * A null value is rejected, so callers that need null must wrap the adapter with nullSafe().
   * Optional fields go through the nullable adapters, and whether a null field's key appears in
   * the output depends on the writer's null-serialization setting.
   */
  override fun toJson(writer: JsonWriter, value_: DiscoverApiContainer?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("sort_order")
    intAdapter.toJson(writer, value_.sortOrder)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value_.subtitle)
    writer.name("bg_color")
    nullableStringAdapter.toJson(writer, value_.bgColor)
    writer.name("max_visible_count")
    nullableIntAdapter.toJson(writer, value_.maxVisibleCount)
    writer.name("obj_type")
    nullableStringAdapter.toJson(writer, value_.objType)
    writer.name("sub_type")
    nullableStringAdapter.toJson(writer, value_.subType)
    writer.name("detail_display_types")
    nullableStringAdapter.toJson(writer, value_.detailDisplayTypes)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("timeframe")
    nullableStringAdapter.toJson(writer, value_.timeframe)
    writer.name("action")
    nullableDiscoverApiActionAdapter.toJson(writer, value_.action)
    writer.name("image")
    nullableDiscoverApiImageAdapter.toJson(writer, value_.image)
    writer.name("list_id")
    nullableStringAdapter.toJson(writer, value_.listId)
    writer.name("dark_overlay")
    nullableBooleanAdapter.toJson(writer, value_.darkOverlay)
    // quickLinks is written back under "links", the same key fromJson reads at index 16, so a
    // written object reads back into the same field.
    writer.name("links")
    nullableListOfDiscoverApiQuickLinkAdapter.toJson(writer, value_.quickLinks)
    writer.name("layout_type")
    nullableStringAdapter.toJson(writer, value_.layoutType)
    writer.name("image_layout")
    nullableStringAdapter.toJson(writer, value_.imageLayout)
    writer.name("with_image")
    nullableBooleanAdapter.toJson(writer, value_.withImage)
    writer.endObject()
  }
}
