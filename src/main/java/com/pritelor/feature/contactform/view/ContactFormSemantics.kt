/*
 * Holds the display and accessibility text for a contact form view: banner, field labels,
 * placeholders, per-field error messages, error icon description and save button text. Each value
 * defaults to an empty string, so callers set only what they need.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Immutable

/**
 * Marks instances as never changing, so Compose can skip recomposition when an equal instance
 * (compared field by field) is passed.
 */
@Immutable
data class ContactFormSemantics(
    val imageContentDescription: String = "",
    val imageText: String = "",
    val bannerText: String = "",
    val requiredLabel: String = "",
    val emailLabel: String = "",
    val phoneLabel: String = "",
    val firstNameLabel: String = "",
    val lastNameLabel: String = "",
    val pronounsLabel: String = "",
    val titleLabel: String = "",
    val companyLabel: String = "",
    val bioLabel: String = "",
    val bioPlaceholder: String = "",
    val linkedinLabel: String = "",
    val linkedinPlaceholder: String = "",
    val emailErrorMessage: String = "",
    val phoneErrorMessage: String = "",
    val nameErrorMessage: String = "",
    val linkedinErrorMessage: String = "",
    val errorIconContentDescription: String = "",
    val saveButtonText: String = "",
    val invalidMessage: String = ""
)
