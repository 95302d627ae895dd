/*
 * Converts PointrQuickActionRecommendationConfigDTO to and from JSON by hand. fromJson walks the
 * object's keys once, matching each against options by position and collecting values into local
 * nullables. It builds the DTO only after endObject, so required fields are checked last. toJson
 * writes the five keys in a fixed order using the two string adapters created at construction.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PointrQuickActionRecommendationConfigDTOJsonAdapter(moshi: Moshi) : JsonAdapter<PointrQuickActionRecommendationConfigDTO>() {
    /**
     * Order matters: selectName returns the position in this list, which the when branches in
     * fromJson rely on; for example "entityType" yields 2.
     */
    private val options = JsonReader.Options.of("name", "source", "entityType", "entitySubtype", "detailsDisplayType")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")
    /**
     * Same String type as stringAdapter but read as nullable; used for source, entitySubtype and
     * detailsDisplayType, which may hold JSON null.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "source")

    override fun fromJson(reader: JsonReader): PointrQuickActionRecommendationConfigDTO {
        reader.beginObject()

        var name: String? = null
        var source: String? = null
        var entityType: String? = null
        var entitySubtype: String? = null
        var detailsDisplayType: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for name fails here, while a missing name key fails later
                // with missingProperty.
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                1 -> source = nullableStringAdapter.fromJson(reader)
                2 -> entityType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("entityType", "entityType", reader)
                3 -> entitySubtype = nullableStringAdapter.fromJson(reader)
                4 -> detailsDisplayType = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // Required fields are checked only now; a duplicate key simply overwrites the earlier
        // value.
        return PointrQuickActionRecommendationConfigDTO(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            source = source,
            entityType = entityType ?: throw Util.missingProperty("entityType", "entityType", reader),
            entitySubtype = entitySubtype,
            detailsDisplayType = detailsDisplayType,
        )
    }

    override fun toJson(writer: JsonWriter, value_: PointrQuickActionRecommendationConfigDTO?) {
        // A null DTO is rejected; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("entityType")
        stringAdapter.toJson(writer, value_.entityType)
        writer.name("entitySubtype")
        nullableStringAdapter.toJson(writer, value_.entitySubtype)
        writer.name("detailsDisplayType")
        nullableStringAdapter.toJson(writer, value_.detailsDisplayType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PointrQuickActionRecommendationConfigDTO)"
}
