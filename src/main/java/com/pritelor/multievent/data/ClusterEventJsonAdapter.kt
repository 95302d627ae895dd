/*
 * Converts ClusterEvent to and from a JSON object with Moshi, using a per-type delegate adapter
 * for each property. fromJson matches each key against the options table, decodes the value, and
 * clears a bit in mask0 for each defaulted parameter it sees. It then calls the primary
 * constructor directly when every defaulted parameter was present; otherwise it calls Kotlin's
 * synthetic defaults constructor, which is found by reflection once and cached in constructorRef.
 * toJson writes all 26 properties in a fixed order. The delegate adapters come from the Moshi
 * instance at construction and are reused on every call.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Four properties (id, start_date_tz, end_date_tz and tz) are required and non-null; every other
 * one has a default in ClusterEvent and may be absent from the JSON.
 */
internal class ClusterEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ClusterEvent>() {
  /**
   * A name's position here is the index selectName returns, the case number in fromJson and the
   * bit cleared in mask0, and it must equal the parameter's position in ClusterEvent's
   * constructor; reordering one without the others hands values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "start_date_tz",
      "end_date_tz", "tz", "city", "country", "gps_lat", "gps_lng", "image_url", "thumb_image",
      "background_image_url", "description", "website", "venue", "active", "original_id",
      "original_code", "registration_url", "password_reset_page_url", "login_required",
      "magic_link_enabled", "extra", "private_code", "private_codes", "min_android_build_version")

  /**
   * It has the same String type as nullableStringAdapter, so id is kept non-null only by the Elvis
   * throw in fromJson, not by this adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * One instance serves every nullable String property, even though it is requested under the name
   * title.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "start_date_tz")

  private val zoneIdAdapter: JsonAdapter<ZoneId> = moshi.adapter(ZoneId::class.java, emptySet(),
      "tz")

  /**
   * Boxed Double, so JSON null can come back for gps_lat and gps_lng.
   */
  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "gps_lat")

  /**
   * Shared by active, login_required and magic_link_enabled; the caller turns a null result into
   * an error.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "active")

  private val nullableExtraAdapter: JsonAdapter<ClusterEvent.Extra?> =
      moshi.adapter(ClusterEvent.Extra::class.java, emptySet(), "extra")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "private_codes")

  @Volatile
  private var constructorRef: Constructor<ClusterEvent>? = null

  /**
   * Capacity 34 is exactly the length of GeneratedJsonAdapter(ClusterEvent).
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ClusterEvent").append(')') }

  /**
   * Reads one JSON object. A repeated key overwrites the earlier value and unknown keys are
   * skipped. An explicit null for a required or Int property throws at once, and a required
   * property that is absent throws only after the whole object has been read.
   */
  override fun fromJson(reader: JsonReader): ClusterEvent {
    var id: String? = null
    var title: String? = null
    var start_date_tz: ZonedDateTime? = null
    var end_date_tz: ZonedDateTime? = null
    var tz: ZoneId? = null
    var city: String? = null
    var country: String? = null
    var gps_lat: Double? = null
    var gps_lng: Double? = null
    var image_url: String? = null
    var thumb_image: String? = null
    var background_image_url: String? = null
    var description: String? = null
    var website: String? = null
    var venue: String? = null
    // Placeholder only: if active is absent, its bit stays set and the defaults constructor uses
    // ClusterEvent's own default instead of this 0; the same holds for login_required and
    // magic_link_enabled.
    var active: Int = 0
    var original_id: String? = null
    var original_code: String? = null
    var registration_url: String? = null
    var password_reset_page_url: String? = null
    var login_required: Int = 0
    var magic_link_enabled: Int = 0
    var extra: ClusterEvent.Extra? = null
    var private_code: String? = null
    var private_codes: List<String>? = null
    var min_android_build_version: String? = null
    // Each cleared bit marks a parameter with a default value that was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null fails here at once; an absent id is caught later by missingProperty.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // Clearing bit 1 marks title as supplied, so even an explicit JSON null replaces its
          // default.
          mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> start_date_tz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start_date_tz",
            "start_date_tz", reader)

        3 -> end_date_tz = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end_date_tz",
            "end_date_tz", reader)

        4 -> tz = zoneIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tz", "tz", reader)
        5 -> {
          city = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          country = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          gps_lat = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          gps_lng = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          image_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          thumb_image = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          background_image_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          website = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          venue = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          // JSON null for an Int property throws instead of falling back to the default; only an
          // absent key keeps the default.
          active = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("active", "active",
              reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          original_id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 16).inv()
        }
        17 -> {
          original_code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          registration_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          password_reset_page_url = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          login_required = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("login_required",
              "login_required", reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          magic_link_enabled = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("magic_link_enabled",
              "magic_link_enabled", reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        22 -> {
          extra = nullableExtraAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 22).inv()
        }
        23 -> {
          private_code = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 23).inv()
        }
        24 -> {
          private_codes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 24).inv()
        }
        25 -> {
          min_android_build_version = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 25).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed, or the next selectName would meet an
          // orphaned value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -67108835 is -1 with bits 1 and 5 through 25 cleared: -1 - (2 + (2^26 - 2^5)) = -1 -
    // 67108834. Bits 0, 2, 3 and 4 belong to the required id, start_date_tz, end_date_tz and tz
    // and are never cleared, and bits 26 to 31 stay set.
    if (mask0 == -67108835) {
      // All parameters with defaults were present, call the primary constructor directly.
      return ClusterEvent(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title,
          start_date_tz = start_date_tz ?: throw Util.missingProperty("start_date_tz", "start_date_tz", reader),
          end_date_tz = end_date_tz ?: throw Util.missingProperty("end_date_tz", "end_date_tz", reader),
          tz = tz ?: throw Util.missingProperty("tz", "tz", reader),
          city = city,
          country = country,
          gps_lat = gps_lat,
          gps_lng = gps_lng,
          image_url = image_url,
          thumb_image = thumb_image,
          background_image_url = background_image_url,
          description = description,
          website = website,
          venue = venue,
          active = active,
          original_id = original_id,
          original_code = original_code,
          registration_url = registration_url,
          password_reset_page_url = password_reset_page_url,
          login_required = login_required,
          magic_link_enabled = magic_link_enabled,
          extra = extra,
          private_code = private_code,
          private_codes = private_codes,
          min_android_build_version = min_android_build_version
      )
    }
    // Otherwise go through the synthetic defaults constructor.
    val localConstructor: Constructor<ClusterEvent> = this.constructorRef
        ?: ClusterEvent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            ZonedDateTime::class.java, ZonedDateTime::class.java, ZoneId::class.java,
            String::class.java, String::class.java, Double::class.javaObjectType,
            Double::class.javaObjectType, String::class.java, String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, ClusterEvent.Extra::class.java,
            String::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The constructor was looked up by the 26 property types plus an Int and the
    // DefaultConstructorMarker. The arguments follow that list: the properties, then mask0, whose
    // set bits tell it which parameters take their defaults, then null for the marker. For
    // example, JSON with every key except city leaves bit 5 set, so city gets ClusterEvent's
    // default.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        title,
        start_date_tz ?: throw Util.missingProperty("start_date_tz", "start_date_tz", reader),
        end_date_tz ?: throw Util.missingProperty("end_date_tz", "end_date_tz", reader),
        tz ?: throw Util.missingProperty("tz", "tz", reader),
        city,
        country,
        gps_lat,
        gps_lng,
        image_url,
        thumb_image,
        background_image_url,
        description,
        website,
        venue,
        active,
        original_id,
        original_code,
        registration_url,
        password_reset_page_url,
        login_required,
        magic_link_enabled,
        extra,
        private_code,
        private_codes,
        min_android_build_version,
        mask0,
        null
    )
  }

  /**
   * Emits every property in options order, null ones included; whether a null-valued name actually
   * appears depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: ClusterEvent?) {
    if (value == null) {
      // A null value is rejected here; wrapping the adapter with nullSafe() handles null before
      // this method is reached.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("start_date_tz")
    zonedDateTimeAdapter.toJson(writer, value.start_date_tz)
    writer.name("end_date_tz")
    zonedDateTimeAdapter.toJson(writer, value.end_date_tz)
    writer.name("tz")
    zoneIdAdapter.toJson(writer, value.tz)
    writer.name("city")
    nullableStringAdapter.toJson(writer, value.city)
    writer.name("country")
    nullableStringAdapter.toJson(writer, value.country)
    writer.name("gps_lat")
    nullableDoubleAdapter.toJson(writer, value.gps_lat)
    writer.name("gps_lng")
    nullableDoubleAdapter.toJson(writer, value.gps_lng)
    writer.name("image_url")
    nullableStringAdapter.toJson(writer, value.image_url)
    writer.name("thumb_image")
    nullableStringAdapter.toJson(writer, value.thumb_image)
    writer.name("background_image_url")
    nullableStringAdapter.toJson(writer, value.background_image_url)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("website")
    nullableStringAdapter.toJson(writer, value.website)
    writer.name("venue")
    nullableStringAdapter.toJson(writer, value.venue)
    writer.name("active")
    intAdapter.toJson(writer, value.active)
    writer.name("original_id")
    nullableStringAdapter.toJson(writer, value.original_id)
    writer.name("original_code")
    nullableStringAdapter.toJson(writer, value.original_code)
    writer.name("registration_url")
    nullableStringAdapter.toJson(writer, value.registration_url)
    writer.name("password_reset_page_url")
    nullableStringAdapter.toJson(writer, value.password_reset_page_url)
    writer.name("login_required")
    intAdapter.toJson(writer, value.login_required)
    writer.name("magic_link_enabled")
    intAdapter.toJson(writer, value.magic_link_enabled)
    writer.name("extra")
    // Extra is written by whatever adapter Moshi resolved for ClusterEvent.Extra.
    nullableExtraAdapter.toJson(writer, value.extra)
    writer.name("private_code")
    nullableStringAdapter.toJson(writer, value.private_code)
    writer.name("private_codes")
    nullableListOfStringAdapter.toJson(writer, value.private_codes)
    writer.name("min_android_build_version")
    nullableStringAdapter.toJson(writer, value.min_android_build_version)
    writer.endObject()
  }
}
