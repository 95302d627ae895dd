/*
 * Converts ProxyRegistrationRequest.Data to and from a JSON object with the keys object_id, type
 * and subtype, using string adapters obtained from Moshi. fromJson walks the object's names once
 * and matches each one by index against options. It keeps the values in locals and builds Data
 * only after endObject, so the keys may come in any order. toJson writes the three keys in a fixed
 * order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequest_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationRequest.Data>() {
   /**
    * The position of each name here is the branch number in fromJson's when, so reordering these
    * strings changes which variable each key fills.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "objectId")

   private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "type")

   override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationRequest.Data").append(')')
   }

   override fun fromJson(reader: JsonReader): ProxyRegistrationRequest.Data {
      var objectId: String? = null
      var type: String? = null
      var subtype: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            // An explicit JSON null for object_id throws here, before the missing-property check
            // after the loop is reached.
            0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "object_id",
                reader)
            1 -> type = nullableStringAdapter.fromJson(reader)
            2 -> subtype = nullableStringAdapter.fromJson(reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               // skipValue consumes the whole value, nested objects and arrays included, so a key
               // like "extra": {"a": 1} leaves the reader at the next name.
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      // A key that never appeared leaves its local null. For example, {"type":"a"} throws
      // missingProperty for objectId, while type and subtype may stay null.
      return ProxyRegistrationRequest.Data(
          objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
          type = type,
          subtype = subtype
      )
   }

   override fun toJson(writer: JsonWriter, value_: ProxyRegistrationRequest.Data?) {
      // The adapter cannot write null as a value itself, so callers must use the nullSafe()
      // wrapper to emit JSON null instead.
      if (value_ == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("object_id")
      stringAdapter.toJson(writer, value_.objectId)
      writer.name("type")
      nullableStringAdapter.toJson(writer, value_.type)
      writer.name("subtype")
      nullableStringAdapter.toJson(writer, value_.subtype)
      writer.endObject()
   }
}
