package com.pritelor.model

/**
 * A contact card as the Connect screens show it; empty fields are "".
 */
data class ContactDetails(
    val id: String = "",
    val serial: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val pronouns: String = "",
    val company: String = "",
    val title: String = "",
    val phone: String = "",
    val bio: String = "",
    val extra: String = "",
    val pictureUrl: String = "",
    val linkedinUrl: String = "",
    val edited: Boolean = false
)
