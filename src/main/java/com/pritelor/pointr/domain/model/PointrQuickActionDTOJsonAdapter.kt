/*
 * Reads and writes PointrQuickActionDTO as a JSON object with the keys type and filters, handing
 * each value to an adapter obtained from Moshi. fromJson gathers the fields and uses a bit mask to
 * record which parameters with defaults were supplied. If all were supplied, it calls the primary
 * constructor. Otherwise it calls the constructor that fills in defaults, found by reflection and
 * cached in constructorRef for later calls. toJson rejects a null value and writes both keys in a
 * fixed order.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PointrQuickActionDTOJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PointrQuickActionDTO>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "filters")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    private val listOfPointrQuickActionFilterDTOAdapter:
        JsonAdapter<List<PointrQuickActionFilterDTO>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            PointrQuickActionFilterDTO::class.java), emptySet(), "filters")

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PointrQuickActionDTO").append(')')
    }

    override fun fromJson(reader: JsonReader): PointrQuickActionDTO {
        var type: String? = null
        var filters: List<PointrQuickActionFilterDTO>? = null
        // Each cleared bit marks a supplied parameter that has a default; bit 1 belongs to
        // filters.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for type fails here, while a missing type fails only when
                // the object is built.
                0 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> {
                    filters = listOfPointrQuickActionFilterDTOAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("filters", "filters", reader)
                    // Clearing bit 1 stops the defaults constructor from replacing filters with an
                    // empty list.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // An unknown key is skipped together with its value, so extra fields do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: when filters is present, -1 and 0xfffffffd gives 0xfffffffd, so the direct
        // constructor is used; when it is absent, mask0 stays -1.
        return if (mask0 == 0xfffffffd.toInt()) {
            PointrQuickActionDTO(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                filters = filters!!
            )
        } else {
            val localConstructor: Constructor<PointrQuickActionDTO> = this.constructorRef ?:
                PointrQuickActionDTO::class.java.getDeclaredConstructor(String::class.java,
                    List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                filters,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PointrQuickActionDTO?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("filters")
        listOfPointrQuickActionFilterDTOAdapter.toJson(writer, value_.filters)
        writer.endObject()
    }

    /**
     * Volatile makes a constructor cached by one thread visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<PointrQuickActionDTO>? = null
}
