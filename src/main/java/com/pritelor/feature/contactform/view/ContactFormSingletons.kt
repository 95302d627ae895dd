package com.pritelor.feature.contactform.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

internal object ComposableSingletonsContactForm {
    /**
     * Whole form filled from one ContactDetails value. Bio and LinkedIn are empty strings, so
     * those fields open blank and rely on the bio and LinkedIn placeholders passed below. Every
     * label, placeholder and error message the form can show is resolved here from string
     * resources; any semantics value left out falls back to its constructor default. titleLabel
     * reads the resource named with "title", so changing that string also changes the position
     * field's label. The error messages for email, phone, name and LinkedIn are only supplied
     * here; whether each appears depends on validation inside ContactForm, not on these values.
     * The same medium padding is applied at start, end and bottom, and none at the top, so the
     * form sits directly under whatever is placed above it.
     */
    internal val filledFormPreview: @Composable () -> Unit = {
        ContactForm(
            contactDetails =
                ContactDetails(
                    firstName = "John",
                    lastName = "Wick",
                    email = "john.wick@company.example",
                    pronouns = "He/Him",
                    company = "Tarasov mob",
                    title = "Legendary assassin",
                    phone = "123456789",
                    bio = "",
                    linkedinUrl = ""
                ),
            commonTheming =
                CommonTheming(
                    genericTextColor = colorResource(id = R.color.generic_text_color)
                ),
            theming =
                ContactFormTheming(
                    fieldBorderColor = colorResource(id = R.color.contact_form_field_border_color),
                    fieldErrorColor = colorResource(id = R.color.contact_form_field_error_color)
                ),
            semantics =
                ContactFormSemantics(
                    requiredLabel =
                        stringResource(id = R.string.SEMANTICS_connect_contact_form_required_label),
                    emailLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_email_label
                        ),
                    phoneLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_phone_label
                        ),
                    firstNameLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_first_name_label
                        ),
                    lastNameLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_last_name_label
                        ),
                    pronounsLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_pronouns_label
                        ),
                    titleLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_title_label
                        ),
                    companyLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_company_label
                        ),
                    bioLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_bio_label
                        ),
                    bioPlaceholder =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_bio_placeholder
                        ),
                    linkedinLabel =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_linkedin_label
                        ),
                    linkedinPlaceholder =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_linkedin_placeholder
                        ),
                    emailErrorMessage =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_email_error_message
                        ),
                    phoneErrorMessage =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_phone_error_message
                        ),
                    nameErrorMessage =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_name_error_message
                        ),
                    linkedinErrorMessage =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_linkedin_error_message
                        ),
                    errorIconContentDescription =
                        stringResource(
                            id = R.string.SEMANTICS_connect_contact_form_error_icon_content_description
                        )
                ),
            modifier =
                Modifier.padding(
                    start = dimensionResource(id = R.dimen.padding_medium),
                    end = dimensionResource(id = R.dimen.padding_medium),
                    bottom = dimensionResource(id = R.dimen.padding_medium)
                )
        )
    }
}
