/*
 * Converts ProxyRegistrationDropSwapResponse.Data, which holds two ProxyRegistration lists under
 * the keys added and removed. One list adapter serves both keys, so their elements are parsed the
 * same way. Both keys are required: fromJson fails on an explicit null or on an absent key, and
 * toJson writes added before removed.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponse_DataJsonAdapter(moshi: Moshi) :
    JsonAdapter<ProxyRegistrationDropSwapResponse.Data>() {
   private val options: JsonReader.Options = JsonReader.Options.of("added", "removed")

   /**
    * The parameterized List<ProxyRegistration> type carries the element type, so Moshi can choose
    * the ProxyRegistration adapter for each element.
    */
   private val listOfProxyRegistrationAdapter: JsonAdapter<List<ProxyRegistration>> =
       moshi.adapter<List<ProxyRegistration>>(Types.newParameterizedType(List::class.java,
       ProxyRegistration::class.java), emptySet(), "added")

   override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapResponse.Data").append(')')
   }

   override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse.Data {
      var added: List<ProxyRegistration>? = null
      var removed: List<ProxyRegistration>? = null
      reader.beginObject()
      while (reader.hasNext()) {
         when (reader.selectName(options)) {
            0 -> added = listOfProxyRegistrationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("added",
                "added", reader)
            // An empty array [] is accepted and yields an empty list; only null is rejected.
            1 -> removed = listOfProxyRegistrationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("removed",
                "removed", reader)
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      return ProxyRegistrationDropSwapResponse.Data(
          added = added ?: throw Util.missingProperty("added", "added", reader),
          removed = removed ?: throw Util.missingProperty("removed", "removed", reader)
      )
   }

   override fun toJson(writer: JsonWriter, value_: ProxyRegistrationDropSwapResponse.Data?) {
      // A null Data must go through nullSafe(); the parent adapter obtains this adapter from Moshi
      // for a nullable field.
      if (value_ == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("added")
      listOfProxyRegistrationAdapter.toJson(writer, value_.added)
      writer.name("removed")
      listOfProxyRegistrationAdapter.toJson(writer, value_.removed)
      writer.endObject()
   }
}
