/*
 * Holds one contact's details; id, names and email must be given, while the nullable extras
 * default to empty strings and edited defaults to false.
 */
package com.pritelor.data.model

data class ContactDetailsDTO(
        val id: String,
        val serial: String?,
        val firstName: String,
        val lastName: String,
        val email: String,
        val pronouns: String? = "",
        val company: String? = "",
        val title: String? = "",
        val phone: String? = "",
        val bio: String? = "",
        val extra: String? = "",
        val pictureUrl: String? = "",

        val edited: Boolean? = false
)
