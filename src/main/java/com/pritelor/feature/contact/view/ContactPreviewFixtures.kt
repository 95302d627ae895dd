/*
 * Holds the fixtures the contact screen previews use. They are a fixed ContactDetails, theming and
 * semantics built from app resources, and a provider of two success states. The theming and
 * semantics builders are composable because colorResource and stringResource read from the current
 * composition.
 */
package com.pritelor.feature.contact.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/** A full contact card for the contact screen's previews. */
internal fun testContactDetails() = ContactDetails(
    id = "2345",
    serial = "2345",
    firstName = "john",
    lastName = "wick",
    email = "contact@example.com",
    pronouns = "he/him",
    company = "Continental",
    title = "Consultant",
    phone = "123456789",
    bio = "More at www.example.com",
    pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
    linkedinUrl = "https://www.linkedin.com/in/example-contact"
)

/**
 * Each colour comes from a colour resource, so previews follow the light or dark resource set.
 */
@Composable
internal fun testCommonTheming() = CommonTheming(
    buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
    buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
    buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
    buttonSetBorderColor = colorResource(R.color.button_set_border_color),
    buttonSetBackgroundColor = colorResource(R.color.button_set_background_color),
    genericTextColor = colorResource(R.color.generic_text_color)
)

/**
 * Only the image text and card background colours are set. The remove-dialog colours stay
 * Color.Unspecified.
 */
@Composable
internal fun testContactTheming() = ContactTheming(
    imageTextColor = colorResource(R.color.contact_image_text_color),
    contactInfoCardBackgroundColor = colorResource(R.color.contact_info_card_background_color)
)

/**
 * Only six texts come from string resources. The overflow and remove-dialog texts stay at their ""
 * default.
 */
@Composable
internal fun testContactSemantics() = ContactSemantics(
    imageContentDescription = stringResource(R.string.SEMANTICS_connect_contact_image_content_description),
    positionCompanyLabel = stringResource(R.string.SEMANTICS_connect_contact_info_position_company_label),
    contactInformationLabel = stringResource(R.string.SEMANTICS_connect_contact_info_label),
    bioLabel = stringResource(R.string.SEMANTICS_connect_contact_info_bio_label),
    editButton = stringResource(R.string.SEMANTICS_connect_contact_edit_button),
    addToDeviceButton = stringResource(R.string.SEMANTICS_connect_contact_add_to_device_button)
)

/** The contact card's previews: one's own card and another's, with and without optional fields. */
internal class ContactUiStatePreviewParameterProvider : PreviewParameterProvider<ContactUiState.Success> {
    // The first state is the attendee's own card with every field filled. The second is another
    // person's card, since ownContact defaults to false, with phone, bio and LinkedIn blanked to
    // cover empty optional fields.
    override val values = sequenceOf(
        ContactUiState.Success(testContactDetails(), ownContact = true),
        ContactUiState.Success(testContactDetails().copy(phone = "", bio = "", linkedinUrl = "")),
    )
}
