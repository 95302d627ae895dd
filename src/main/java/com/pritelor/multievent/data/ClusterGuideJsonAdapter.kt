/*
 * Converts ClusterGuide to and from JSON with Moshi. The three event lists go to a
 * List<ClusterEvent> adapter, and so to whatever adapter Moshi resolves for ClusterEvent. The meta
 * and app objects go to a Map<String, Any> adapter. All five properties are required and non-null,
 * so there are no defaults, no bitmask and no reflective constructor; fromJson gathers values in
 * locals and calls the constructor once the object is closed.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class ClusterGuideJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClusterGuide>() {
  /**
   * A name's index in this list is its case number in fromJson; keep the two in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("featured", "events", "private",
      "meta", "app")

  private val listOfClusterEventAdapter: JsonAdapter<List<ClusterEvent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClusterEvent::class.java),
      emptySet(), "featured")

  /**
   * Values come back as Moshi's generic types: {"v": 3} yields 3.0 as a Double, nested objects
   * become maps and arrays become lists.
   */
  private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "meta")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ClusterGuide").append(')') }

  override fun fromJson(reader: JsonReader): ClusterGuide {
    var featured: List<ClusterEvent>? = null
    var events: List<ClusterEvent>? = null
    var `private`: List<ClusterEvent>? = null
    var meta: Map<String, Any>? = null
    var app: Map<String, Any>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> featured = listOfClusterEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("featured",
            "featured", reader)

        1 -> events = listOfClusterEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("events",
            "events", reader)

        // The error reports the Kotlin property as private_ and the JSON key as private.
        2 -> `private` = listOfClusterEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull("private_",
            "private", reader)

        3 -> meta = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("meta",
            "meta", reader)

        4 -> app = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app", "app",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys throw missingProperty here, after the whole object has been read; explicit nulls
    // were already rejected in the loop.
    return ClusterGuide(
        featured = featured ?: throw Util.missingProperty("featured", "featured", reader),
        events = events ?: throw Util.missingProperty("events", "events", reader),
        `private` = `private` ?: throw Util.missingProperty("private_", "private", reader),
        meta = meta ?: throw Util.missingProperty("meta", "meta", reader),
        app = app ?: throw Util.missingProperty("app", "app", reader)
    )
  }

  /**
   * Writes the five keys in a fixed order; a null ClusterGuide must go through nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: ClusterGuide?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("featured")
    listOfClusterEventAdapter.toJson(writer, value.featured)
    writer.name("events")
    listOfClusterEventAdapter.toJson(writer, value.events)
    writer.name("private")
    listOfClusterEventAdapter.toJson(writer, value.`private`)
    writer.name("meta")
    mapOfStringAnyAdapter.toJson(writer, value.meta)
    writer.name("app")
    mapOfStringAnyAdapter.toJson(writer, value.app)
    writer.endObject()
  }
}
