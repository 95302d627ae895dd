/*
 * Supplies preview data for the contact form. It gives a provider of four screen states and one
 * composable per field variant: plain, email, multi-line bio and email in error. The field
 * previews use default theming and semantics, so they show unspecified colours and empty texts
 * apart from the values passed in.
 */
package com.pritelor.feature.contactform.view

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.model.ContactDetails

/** The contact form screen's states for its previews: loading, error, a filled form, one with an invalid email. */
class ContactFormUiStatePreviewParameterProvider : PreviewParameterProvider<ContactFormUiState> {
    /**
     * The base details the success states share. The invalid-email state copies them and changes
     * only the email.
     */
    private val details = ContactDetails(firstName = "John", lastName = "Wick", email = "contact@mail.example", phone = "123456789")

    /**
     * The third state flags the form as not configured. The fourth sets email to "contact", marks
     * EMAIL as invalid (true means invalid, as in ContactFormValidator) and focuses that field.
     */
    override val values: Sequence<ContactFormUiState> = sequenceOf(
        ContactFormUiState.Loading,
        ContactFormUiState.Error,
        ContactFormUiState.Success(contactDetails = details, isFormNotConfigured = true),
        ContactFormUiState.Success(
            contactDetails = details.copy(email = "contact"),
            validationErrors = linkedMapOf(FormField.EMAIL to true),
            focusField = FormField.EMAIL
        ),
    )
}

/**
 * A required text field, so its preview shows the required marking.
 */
@Composable
internal fun contactFormFieldTextPreviewContent() =
    ContactFormField(label = "First name", value = "John", formField = FormField.FIRST_NAME, commonTheming = CommonTheming(),
        theming = ContactFormTheming(), semantics = ContactFormSemantics(), isRequired = true, onValueChange = {})

/**
 * Passes KeyboardType.Email, so the field opens the email keyboard.
 */
@Composable
internal fun contactFormFieldEmailPreviewContent() =
    ContactFormField(label = "Email", value = "contact@mail.example", formField = FormField.EMAIL, commonTheming = CommonTheming(),
        theming = ContactFormTheming(), semantics = ContactFormSemantics(), keyboardType = KeyboardType.Email, onValueChange = {})

/**
 * An empty bio with minLines 3 shows the placeholder in a taller field.
 */
@Composable
internal fun contactFormFieldBioPreviewContent() =
    ContactFormField(label = "Bio", value = "", formField = FormField.BIO, commonTheming = CommonTheming(),
        theming = ContactFormTheming(), semantics = ContactFormSemantics(), minLines = 3, placeholder = "About you", onValueChange = {})

/**
 * Error state: isError with a message, over the same malformed email as the fourth preview state.
 */
@Composable
internal fun contactFormFieldEmailErrorPreviewContent() =
    ContactFormField(label = "Email", value = "contact", formField = FormField.EMAIL, commonTheming = CommonTheming(),
        theming = ContactFormTheming(), semantics = ContactFormSemantics(), isError = true, errorMessage = "Invalid email", onValueChange = {})

/** Previews a composable in the light and the dark theme. */
@Preview(name = "Light")
@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class PreviewThemes
