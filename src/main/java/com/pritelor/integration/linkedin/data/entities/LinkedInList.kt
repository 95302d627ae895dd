/*
 * Wraps a JSON "values" array so callers can iterate it directly; a missing array iterates as
 * empty.
 */
package com.pritelor.integration.linkedin.data.entities

import com.google.gson.annotations.SerializedName

data class LinkedInList<out T> (
        @SerializedName("values") val values: List<T>? = null
) : Iterable<T> {

    override fun iterator(): Iterator<T> {
        return values?.iterator() ?: emptyList<T>().iterator()
    }
}
