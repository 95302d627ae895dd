/*
 * Converts ContactProfileApiRequest to and from JSON for Moshi. fromJson matches each key against
 * options and decodes it with one of three delegate adapters. It records in mask0 which defaulted
 * parameters appeared. After the object ends, it calls the data class constructor directly when
 * every defaulted field was present, and otherwise calls the Kotlin synthetic defaults constructor
 * through reflection, cached in constructorRef. toJson writes all nine keys.
 */
package com.pritelor.data.remote.api.connect

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ContactProfileApiRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ContactProfileApiRequest>() {
  /**
   * selectName returns indices 0 to 8 in this order, and those indices select the when branches in
   * fromJson, so the two orders must match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("first_name", "last_name", "email",
      "phone", "pronouns", "title", "company", "bio", "extra")

  /**
   * One instance serves all three required fields. The last argument is a field name that Moshi
   * puts in its error messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "firstName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "phone")

  private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "extra")

  @Volatile
  private var constructorRef: Constructor<ContactProfileApiRequest>? = null

  /**
   * Capacity 46 is exactly the length of GeneratedJsonAdapter(ContactProfileApiRequest): 21 + 24 +
   * 1 characters.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ContactProfileApiRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ContactProfileApiRequest {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var phone: String? = null
    var pronouns: String? = null
    var title: String? = null
    var company: String? = null
    var bio: String? = null
    var extra: Map<String, Any>? = null
    // A set bit i means constructor parameter i was absent and should take its default. Starting
    // at -1 marks every parameter absent, and reading each defaulted field clears its bit; phone
    // is parameter 3, so 0xfffffff7 clears bit 3.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field fails here at once. A missing key is
          // detected only after endObject.
          firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName",
              "first_name", reader)
        }
        1 -> {
          lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName",
              "last_name", reader)
        }
        2 -> {
          email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email",
              reader)
        }
        3 -> {
          // An explicit null is kept as null and still clears the bit, so the empty-string default
          // applies only when the key is absent.
          phone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          pronouns = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          company = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          bio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          extra = nullableMapOfStringAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip
          reader.skipName()
          // Skipping the value as well as the name keeps the reader on the next key, so unknown
          // keys are ignored rather than rejected.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe07 has bits 3 to 8 cleared, meaning every defaulted field appeared in the JSON.
    // Example: if only phone is missing, the mask is 0xfffffe0f, which takes the reflective path.
    if (mask0 == 0xfffffe07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ContactProfileApiRequest(
          firstName = firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
          lastName = lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
          email = email ?: throw Util.missingProperty("email", "email", reader),
          phone = phone,
          pronouns = pronouns,
          title = title,
          company = company,
          bio = bio,
          extra = extra
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ContactProfileApiRequest> =
          this.constructorRef ?:
              ContactProfileApiRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, String::class.java, String::class.java, Map::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The synthetic constructor takes the nine values, the mask and a trailing marker.
      // Parameters whose bit is set ignore the passed null and use their declared default, such as
      // emptyMap() for extra.
      return localConstructor.newInstance(
          firstName ?: throw Util.missingProperty("firstName", "first_name", reader),
          lastName ?: throw Util.missingProperty("lastName", "last_name", reader),
          email ?: throw Util.missingProperty("email", "email", reader),
          phone,
          pronouns,
          title,
          company,
          bio,
          extra,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: ContactProfileApiRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written in constructor order, using the same snake_case names that fromJson reads.
    writer.name("first_name")
    stringAdapter.toJson(writer, value_.firstName)
    writer.name("last_name")
    stringAdapter.toJson(writer, value_.lastName)
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("phone")
    nullableStringAdapter.toJson(writer, value_.phone)
    writer.name("pronouns")
    nullableStringAdapter.toJson(writer, value_.pronouns)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("company")
    nullableStringAdapter.toJson(writer, value_.company)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, value_.bio)
    writer.name("extra")
    nullableMapOfStringAnyAdapter.toJson(writer, value_.extra)
    writer.endObject()
  }
}
