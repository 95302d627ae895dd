/*
 * Reads and writes ProxyRegistrationDropSwapResponse as a JSON object with the keys msg,
 * error_code and data. fromJson scans the names in any order, stores each matched value in a local
 * and builds the response after endObject. The data value is handed to the Data adapter obtained
 * from Moshi, so problems inside added or removed are raised from there. toJson writes the three
 * keys in a fixed order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapResponse>() {
   /**
    * Positions here map to the when branches in fromJson: 0 is msg, 1 is error_code and 2 is data.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

   private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "msg")

   /**
    * javaObjectType requests the boxed Integer adapter, which accepts a JSON null, whereas the
    * primitive int adapter rejects null.
    */
   private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
       "errorCode")

   private val nullableDataAdapter: JsonAdapter<ProxyRegistrationDropSwapResponse.Data?> =
       moshi.adapter<ProxyRegistrationDropSwapResponse.Data?>(ProxyRegistrationDropSwapResponse.Data::class.java,
       emptySet(), "data")

   override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse").append(')')
   }

   override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse {
      var msg: String? = null
      var errorCode: Int? = null
      var data: ProxyRegistrationDropSwapResponse.Data? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            // msg is the only required field, and an explicit null for it fails here.
            0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
            1 -> errorCode = nullableIntAdapter.fromJson(reader)
            // A JSON null leaves data null, which the constructor accepts.
            2 -> data = nullableDataAdapter.fromJson(reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      return ProxyRegistrationDropSwapResponse(
          msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
          errorCode = errorCode,
          data = data
      )
   }

   override fun toJson(writer: JsonWriter, value_: ProxyRegistrationDropSwapResponse?) {
      // Null cannot be written directly; wrap the adapter with nullSafe() to write JSON null.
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
