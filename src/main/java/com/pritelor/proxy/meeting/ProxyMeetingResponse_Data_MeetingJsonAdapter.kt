/*
 * Converts one meeting JSON object to and from a Meeting value. fromJson collects each recognised
 * field into a local variable and skips unknown names. It then builds the Meeting through the
 * plain constructor, or, when data_extensions is absent, through a reflected constructor that
 * takes a bitmask so the class supplies its own default for that parameter. id, name, start_time
 * and end_time are required and non-null, while every other field may be absent or null. Nested
 * locations, people and extension lists are delegated to adapters obtained from the Moshi
 * instance.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ProxyMeetingResponse_Data_MeetingJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyMeetingResponse.Data.Meeting>() {
  /**
   * Order matters: selectName returns a position in this list, and the when branches in fromJson
   * are keyed by those positions, so inserting a name shifts every later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "start_time",
      "end_time", "status", "location", "type", "description", "picture", "organizer",
      "participants", "data_extensions")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  private val nullableLocationAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Location?> =
      moshi.adapter(ProxyMeetingResponse.Data.Meeting.Location::class.java, emptySet(), "location")

  private val nullablePersonAdapter: JsonAdapter<ProxyMeetingResponse.Data.Meeting.Person?> =
      moshi.adapter(ProxyMeetingResponse.Data.Meeting.Person::class.java, emptySet(), "organizer")

  private val nullableListOfPersonAdapter:
      JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.Person>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting.Person::class.java), emptySet(), "participants")

  private val nullableListOfDataExtensionAdapter:
      JsonAdapter<List<ProxyMeetingResponse.Data.Meeting.DataExtension>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxyMeetingResponse.Data.Meeting.DataExtension::class.java), emptySet(), "dataExtensions")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ProxyMeetingResponse.Data.Meeting").append(')') }

  @Volatile
  private var constructorRef: Constructor<ProxyMeetingResponse.Data.Meeting>? = null

  override fun fromJson(reader: JsonReader): ProxyMeetingResponse.Data.Meeting {
    var id: String? = null
    var name: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var status: String? = null
    var location: ProxyMeetingResponse.Data.Meeting.Location? = null
    var type: String? = null
    var description: String? = null
    var picture: String? = null
    var organizer: ProxyMeetingResponse.Data.Meeting.Person? = null
    var participants: List<ProxyMeetingResponse.Data.Meeting.Person>? = null
    var dataExtensions: List<ProxyMeetingResponse.Data.Meeting.DataExtension>? = null
    // Bit i set means constructor parameter i takes its default. The value -1 starts with every
    // bit set, and only the data_extensions branch clears a bit.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For a required field, an explicit JSON null fails at once with unexpectedNull, while an
        // absent key is only caught after the loop with missingProperty. A repeated key overwrites
        // the earlier value.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
            "start_time", reader)
        3 -> endTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime",
            "end_time", reader)
        // Optional fields accept null and leave the mask untouched, so an absent status and an
        // explicit null both yield null.
        4 -> {
          status = nullableStringAdapter.fromJson(reader)
        }
        5 -> {
          location = nullableLocationAdapter.fromJson(reader)
        }
        6 -> {
          type = nullableStringAdapter.fromJson(reader)
        }
        7 -> {
          description = nullableStringAdapter.fromJson(reader)
        }
        8 -> {
          picture = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          organizer = nullablePersonAdapter.fromJson(reader)
        }
        10 -> {
          participants = nullableListOfPersonAdapter.fromJson(reader)
        }
        11 -> {
          dataExtensions = nullableListOfDataExtensionAdapter.fromJson(reader)
          // Clears bit 11 (0x800), the position of dataExtensions among the constructor
          // parameters. This happens even when the value read is null, so an explicit null is kept
          // rather than replaced by the default.
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The values are equal only when bit 11 was cleared, meaning data_extensions appeared. In that
    // case the direct constructor takes whatever was read.
    if (mask0 == 0xfffff7ff.toInt()) {
      return ProxyMeetingResponse.Data.Meeting(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          startTime = startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
          endTime = endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
          status = status,
          location = location,
          type = type,
          description = description,
          picture = picture,
          organizer = organizer,
          participants = participants,
          dataExtensions = dataExtensions
      )
    } else {
      // This branch runs when data_extensions was absent. The reflected constructor with the
      // trailing Int mask and marker lets the class substitute its default for dataExtensions.
      // Example: an object with only the four required keys leaves mask0 at -1, which differs from
      // 0xfffff7ff and lands here.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          ProxyMeetingResponse.Data.Meeting::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          ProxyMeetingResponse.Data.Meeting.Location::class.java, String::class.java, String::class.java,
          String::class.java, ProxyMeetingResponse.Data.Meeting.Person::class.java, List::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments must follow the declared parameter order. The required-field checks run here,
      // after the constructor lookup, and the final null fills the marker slot.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
          endTime ?: throw Util.missingProperty("endTime", "end_time", reader),
          status,
          location,
          type,
          description,
          picture,
          organizer,
          participants,
          dataExtensions,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all twelve keys in a fixed order, including the nullable ones. For a null value,
   * whether the name appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ProxyMeetingResponse.Data.Meeting?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("start_time")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("end_time")
    stringAdapter.toJson(writer, value_.endTime)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("location")
    nullableLocationAdapter.toJson(writer, value_.location)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("picture")
    nullableStringAdapter.toJson(writer, value_.picture)
    writer.name("organizer")
    nullablePersonAdapter.toJson(writer, value_.organizer)
    writer.name("participants")
    nullableListOfPersonAdapter.toJson(writer, value_.participants)
    writer.name("data_extensions")
    nullableListOfDataExtensionAdapter.toJson(writer, value_.dataExtensions)
    writer.endObject()
  }
}
