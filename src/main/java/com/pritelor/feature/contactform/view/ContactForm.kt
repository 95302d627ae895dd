/*
 * Renders a form for editing one ContactDetails value, without holding any state of its own. Nine
 * ContactFormField rows are stacked in a Column, and each row is bound to one property. An edit in
 * any row goes out through onDetailsChange as a copy of contactDetails with only that property
 * replaced. The caller must hold the state and pass the new value back, or the edit will not show.
 * Focus and error state also come from the caller, as maps keyed by FormField, and each row reads
 * its own entry.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.feature.contactform.model.FormField.BIO
import com.pritelor.feature.contactform.model.FormField.COMPANY
import com.pritelor.feature.contactform.model.FormField.EMAIL
import com.pritelor.feature.contactform.model.FormField.FIRST_NAME
import com.pritelor.feature.contactform.model.FormField.LAST_NAME
import com.pritelor.feature.contactform.model.FormField.LINKEDIN
import com.pritelor.feature.contactform.model.FormField.PHONE
import com.pritelor.feature.contactform.model.FormField.PRONOUNS
import com.pritelor.feature.contactform.model.FormField.TITLE
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

import java.util.LinkedHashMap

/**
 * Rows read their map entries with `== true` comparisons. A missing key, a null FocusStatus or a
 * false value all mean the row is not focused or not in error. With the default empty maps, no row
 * is focused or shows an error. The onFocusChange and onDone callbacks are shared by every row, so
 * handlers must tell rows apart by the FormField argument or by state they track themselves.
 */
@Composable
fun ContactForm(
    contactDetails: ContactDetails,
    commonTheming: CommonTheming,
    theming: ContactFormTheming,
    semantics: ContactFormSemantics,
    modifier: Modifier = Modifier,
    focusStatuses: LinkedHashMap<FormField, FocusStatus?> = linkedMapOf(),
    errors: LinkedHashMap<FormField, Boolean> = linkedMapOf(),
    onDetailsChange: (ContactDetails) -> Unit = {},
    onFocusChange: (FormField, FocusStatus) -> Unit = { _, _ -> },
    onDone: () -> Unit = {}
) {
    // Fills the available width, left-aligns each row and puts the padding_medium dimension
    // between rows.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.padding_medium)
        ),
        horizontalAlignment = Alignment.Start
    ) {
        // Email is marked required and uses the email keyboard. Capitalization is set to None here
        // so that addresses are not capitalized automatically. An entry such as errors[EMAIL] =
        // true turns on emailErrorMessage, while a missing entry leaves the row without an error.
        ContactFormField(
            label = semantics.emailLabel,
            value = contactDetails.email,
            formField = EMAIL,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isRequired = true,
            keyboardType = KeyboardType.Email,
            capitalization = KeyboardCapitalization.None,
            isError = errors[EMAIL] == true,
            errorMessage = semantics.emailErrorMessage,
            isFocused = focusStatuses[EMAIL]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(email = it)) },
        )
        // Phone is not marked required but can still show phoneErrorMessage when errors[PHONE] is
        // true. It uses the phone keyboard and takes the default capitalization.
        ContactFormField(
            label = semantics.phoneLabel,
            value = contactDetails.phone,
            formField = PHONE,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            keyboardType = KeyboardType.Phone,
            isError = errors[PHONE] == true,
            errorMessage = semantics.phoneErrorMessage,
            isFocused = focusStatuses[PHONE]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(phone = it)) },
        )
        // First and last name are both required and share nameErrorMessage. Each is still switched
        // on by its own key in errors.
        ContactFormField(
            label = semantics.firstNameLabel,
            value = contactDetails.firstName,
            formField = FIRST_NAME,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isRequired = true,
            isError = errors[FIRST_NAME] == true,
            errorMessage = semantics.nameErrorMessage,
            isFocused = focusStatuses[FIRST_NAME]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(firstName = it)) },
        )
        // A change here copies only lastName, so firstName keeps the value that was passed into
        // this composition.
        ContactFormField(
            label = semantics.lastNameLabel,
            value = contactDetails.lastName,
            formField = LAST_NAME,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isRequired = true,
            isError = errors[LAST_NAME] == true,
            errorMessage = semantics.nameErrorMessage,
            isFocused = focusStatuses[LAST_NAME]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(lastName = it)) },
        )
        // Pronouns, title and company pass no isError or errorMessage. Any entries for them in
        // errors are never read, and these rows never show an error.
        ContactFormField(
            label = semantics.pronounsLabel,
            value = contactDetails.pronouns,
            formField = PRONOUNS,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isFocused = focusStatuses[PRONOUNS]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(pronouns = it)) }
        )
        // Title is optional, with default keyboard, line and action settings.
        ContactFormField(
            label = semantics.titleLabel,
            value = contactDetails.title,
            formField = TITLE,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isFocused = focusStatuses[TITLE]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(title = it)) }
        )
        // Company is set up the same way as title, with only the label, value and FormField
        // changed.
        ContactFormField(
            label = semantics.companyLabel,
            value = contactDetails.company,
            formField = COMPANY,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isFocused = focusStatuses[COMPANY]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(company = it)) },
        )
        // Bio is the only multi-line row. It starts three lines tall, and maxLines = Int.MAX_VALUE
        // lets it grow with no cap. ImeAction.Default replaces the action the other rows use, so
        // the keyboard key can add new lines. A limit of 1500 is passed to ContactFormField, and a
        // placeholder shows while the row is empty.
        ContactFormField(
            label = semantics.bioLabel,
            value = contactDetails.bio,
            formField = BIO,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            maxLines = Int.MAX_VALUE,
            minLines = 3,
            imeAction = ImeAction.Default,
            limit = 1500,
            placeholder = semantics.bioPlaceholder,
            isFocused = focusStatuses[BIO]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(bio = it)) }
        )
        // The LinkedIn URL is optional, yet it can still be flagged through errors[LINKEDIN] with
        // linkedinErrorMessage. A placeholder shows while the row is empty. A change writes to
        // linkedinUrl, not to a property named after the label.
        ContactFormField(
            label = semantics.linkedinLabel,
            value = contactDetails.linkedinUrl,
            formField = LINKEDIN,
            commonTheming = commonTheming,
            theming = theming,
            semantics = semantics,
            isError = errors[LINKEDIN] == true,
            errorMessage = semantics.linkedinErrorMessage,
            placeholder = semantics.linkedinPlaceholder,
            isFocused = focusStatuses[LINKEDIN]?.isFocus == true,
            onFocusChange = onFocusChange,
            onDone = onDone,
            onValueChange = { onDetailsChange(contactDetails.copy(linkedinUrl = it)) }
        )
    }
}

@PreviewThemes
@Composable
private fun ContactFormPreview() {
    MagicBadgeTheme {

    }
}
