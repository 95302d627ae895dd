/*
 * Reads and writes ProxyRegistrationGetResponse as a JSON object with the keys msg, error_code and
 * data. fromJson matches names by index in any order, skips unknown keys, and builds the response
 * after endObject once msg is known. The data object is delegated to the Data adapter from Moshi,
 * which handles the registrations list. toJson writes msg, error_code and data in that fixed
 * order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationGetResponse>() {
   /**
    * Index order here, msg then error_code then data, is what the numbered when branches in
    * fromJson rely on.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "msg")

   /**
    * The boxed Integer type allows a JSON null for error_code; a primitive int adapter would throw
    * on it.
    */
   private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
       "errorCode")

   private val nullableDataAdapter: JsonAdapter<ProxyRegistrationGetResponse.Data?> =
       moshi.adapter<ProxyRegistrationGetResponse.Data?>(ProxyRegistrationGetResponse.Data::class.java, emptySet(),
       "data")

   override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationGetResponse").append(')')
   }

   override fun fromJson(reader: JsonReader): ProxyRegistrationGetResponse {
      var msg: String? = null
      var errorCode: Int? = null
      var data: ProxyRegistrationGetResponse.Data? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            // An explicit null for msg fails here with the JSON name and path from the reader.
            0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
            1 -> errorCode = nullableIntAdapter.fromJson(reader)
            // data may be null or absent, and either case leaves the local null.
            2 -> data = nullableDataAdapter.fromJson(reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      return ProxyRegistrationGetResponse(
          msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
          errorCode = errorCode,
          data = data
      )
   }

   override fun toJson(writer: JsonWriter, value_: ProxyRegistrationGetResponse?) {
      // A null response cannot be written directly; it must be wrapped with nullSafe().
      if (value_ == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("msg")
      stringAdapter.toJson(writer, value_.msg)
      writer.name("error_code")
      nullableIntAdapter.toJson(writer, value_.errorCode)
      writer.name("data")
      nullableDataAdapter.toJson(writer, value_.data)
      writer.endObject()
   }
}
