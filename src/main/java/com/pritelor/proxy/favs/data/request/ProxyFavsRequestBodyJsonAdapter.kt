/*
 * Converts ProxyFavsRequestBody to and from a JSON object with the keys sso_id, sso_token and
 * data, handing each value to a Moshi adapter. fromJson records in a bit mask which of the two
 * string keys appeared. It then calls the constructor directly, or, if one of them was absent,
 * calls the Kotlin default-arguments constructor, found by reflection and cached in
 * constructorRef. toJson writes the three keys in a fixed order.
 */
package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyFavsRequestBodyJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyFavsRequestBody>() {

    /**
     * The position of each name here is the case number that selectName returns in fromJson, so
     * reordering these strings changes which field each case fills.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("sso_id", "sso_token", "data")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "ssoId")

    private val listOfProxyFavsItemAdapter: JsonAdapter<List<ProxyFavsItem>> =
        moshi.adapter(Types.newParameterizedType(
            List::class.java, ProxyFavsItem::class.java), emptySet(), "favsList"
        )

    @Volatile
    private var constructorRef: Constructor<ProxyFavsRequestBody>? = null

    override fun toString(): String = buildString(42) {
	    append("GeneratedJsonAdapter(").append("ProxyFavsRequestBody").append(')')
    }

    override fun fromJson(reader: JsonReader): ProxyFavsRequestBody {
        var ssoId: String? = null
        var ssoToken: String? = null
        var favsList: List<ProxyFavsItem>? = null
        // Starts with all 32 bits set. Bit 0 is cleared once sso_id is read and bit 1 once
        // sso_token is read; data has no bit because it is required either way.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for sso_id throws here rather than leaving the field
                    // to its default.
                    ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId",
                            "sso_id", reader)
                    mask0 = mask0 and (0x1.inv())
                }
                1 -> {
                    ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken",
                            "sso_token", reader)
                    mask0 = mask0 and (0x2.inv())
                }
                2 -> {
                    favsList =
                            listOfProxyFavsItemAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                                    "favsList", "data", reader)
                }
            }
        }
        reader.endObject()
        // 0xfffffffc is -4, the value left after both bits are cleared, so this branch runs only
        // when both string keys were present.
        return if (mask0 == 0xfffffffc.toInt()) {
            ProxyFavsRequestBody(
                ssoId = ssoId as String,
                ssoToken = ssoToken as String,
                favsList = favsList ?: throw Util.missingProperty("favsList", "data", reader)
            )
        } else {
            // For example, with only sso_id present, mask0 is 0xfffffffe (-2). Bit 1 still being
            // set tells this constructor to use the default for ssoToken instead of the null
            // passed below. The reflective lookup happens once and is kept in constructorRef.
            val localConstructor: Constructor<ProxyFavsRequestBody> = this.constructorRef ?:
                ProxyFavsRequestBody::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                ssoId,
                ssoToken,
                favsList ?: throw Util.missingProperty("favsList", "data", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ProxyFavsRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("sso_id")
        stringAdapter.toJson(writer, value_.ssoId)
        writer.name("sso_token")
        stringAdapter.toJson(writer, value_.ssoToken)
        writer.name("data")
        listOfProxyFavsItemAdapter.toJson(writer, value_.favsList)
        writer.endObject()
    }
}
