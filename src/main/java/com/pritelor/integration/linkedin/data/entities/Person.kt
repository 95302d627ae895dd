/*
 * Models a person profile as Gson maps it from JSON, with each field bound to its JSON key by
 * @SerializedName. Only id has a non-null type, and every other top-level field is nullable.
 * List-valued fields use LinkedInList, so callers can iterate them without unwrapping their
 * "values" arrays.
 */
package com.pritelor.integration.linkedin.data.entities

import com.google.gson.annotations.SerializedName

data class Person(
        @SerializedName("id") val id: String,
        @SerializedName("emailAddress") val emailAddress: String? = null,
        @SerializedName("firstName") val firstName: String? = null,
        @SerializedName("lastName") val lastName: String? = null,
        @SerializedName("location") val location: Location? = null,
        @SerializedName("pictureUrl") val pictureUrl: String? = null,
        @SerializedName("pictureUrls") val pictureUrls: LinkedInList<String>? = null,
        @SerializedName("positions") val positions: LinkedInList<Position>? = null,
        @SerializedName("publicProfileUrl") val publicProfileUrl: String? = null,
        @SerializedName("skills") val skills: LinkedInList<Skill>? = null,
        @SerializedName("summary") val summary: String? = null
) {
    /**
     * The nested types mirror the JSON nesting, so a position's company name is read from
     * company.name.
     */
    data class Position(
            @SerializedName("company") val company: Company,
            @SerializedName("title") val title: String
    ) {
        data class Company(
                @SerializedName("name") val name: String
        )
    }

    data class Location(
            @SerializedName("name") val name: String?
    )

    /**
     * A skill's label sits one level deeper, under skill.name, beside its numeric id.
     */
    data class Skill(
            @SerializedName("id") val id: Int,
            @SerializedName("skill") val skill: SkillLabel
    ) {
        data class SkillLabel(
                @SerializedName("name") val name: String
        )
    }
}
