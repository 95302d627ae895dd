/*
 * Converts AttendeeJourneyStatusDataApi to and from a JSON object with keys data_version and
 * statuses, handing each value to a Moshi adapter. Reading records which keys appeared in a bit
 * mask. If both appeared it uses the primary constructor; otherwise it uses a cached Kotlin
 * default-arguments constructor, so missing fields take the class defaults.
 */
package com.pritelor.library.feature.discover.data.model.attendeejourney

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AttendeeJourneyStatusDataApiJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AttendeeJourneyStatusDataApi>() {

  /**
   * selectName returns a key's index in this list, so the 0 and 1 branches in fromJson depend on
   * this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data_version",
      "statuses")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dataVersion")

  private val listOfAttendeeJourneyActivityStatusApiAdapter:
      JsonAdapter<List<AttendeeJourneyActivityStatusApi>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      AttendeeJourneyActivityStatusApi::class.java), emptySet(), "statuses")

  @Volatile
  private var constructorRef: Constructor<AttendeeJourneyStatusDataApi>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("AttendeeJourneyStatusDataApi").append(')')
  }

  override fun fromJson(reader: JsonReader): AttendeeJourneyStatusDataApi {
    var dataVersion: String? = null
    var statuses: List<AttendeeJourneyActivityStatusApi>? = null
    // All bits start set, and each key read clears its bit; a bit still set marks a parameter to
    // be filled by its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // dataVersion
          dataVersion = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // statuses
          statuses = listOfAttendeeJourneyActivityStatusApiAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("statuses", "statuses", reader)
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
    // Equals -4 only when bits 0 and 1 are both cleared; e.g. a body with only statuses leaves
    // mask0 at -3 and takes the reflective path.
    if (mask0 == 0xfffffffc.toInt()) {
      return AttendeeJourneyStatusDataApi(
          dataVersion = dataVersion,
          statuses = statuses!!
      )
    }
    val localConstructor: Constructor<AttendeeJourneyStatusDataApi> = this.constructorRef ?:
        AttendeeJourneyStatusDataApi::class.java.getDeclaredConstructor(String::class.java,
        List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        dataVersion,
        statuses,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: AttendeeJourneyStatusDataApi?) {
    // Null is rejected here; callers needing nulls wrap the adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data_version")
    nullableStringAdapter.toJson(writer, value_.dataVersion)
    writer.name("statuses")
    listOfAttendeeJourneyActivityStatusApiAdapter.toJson(writer, value_.statuses)
    writer.endObject()
  }
}
