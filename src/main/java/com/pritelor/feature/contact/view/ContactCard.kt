/*
 * Renders a loaded contact as a full-height card: a scrolling column holds the photo, an optional
 * position and company card, a contact card with email plus optional phone and LinkedIn rows, and
 * an optional bio card, while `extraContent` sits below that column and does not scroll. Each tap
 * builds an Android `Intent` and passes it to `onIntent` instead of starting it, so the caller
 * chooses how and whether to launch it. The previews render the card with states from a preview
 * parameter provider and with three hand-built states, one with a title but no company, one with a
 * company but no phone, and one with neither title nor company.
 */
package com.pritelor.feature.contact.view

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.buildPositionCompany
import com.pritelor.feature.common.capitalize
import com.pritelor.feature.common.extractLinkedinVanityName
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails

/**
 * Composable card for [ContactUiState.Success]
 *
 * @param contactUiState [ContactUiState.Success]
 * @param commonTheming [CommonTheming]
 * @param theming [ContactTheming]
 * @param semantics [ContactSemantics]
 * @param scrollState [ScrollState]
 * @param onIntent [Intent] callback
 * @param extraContent extra content for lower region of the card
 */
@Composable
internal fun ContactCard(
    contactUiState: ContactUiState.Success,
    commonTheming: CommonTheming,
    theming: ContactTheming,
    semantics: ContactSemantics,
    scrollState: ScrollState,
    modifier: Modifier = Modifier,
    onIntent: (Intent) -> Unit = {},
    extraContent: @Composable () -> Unit = {}
) {
    // The outer column fills the space it is given. Inside a `Column`, children without a weight
    // are measured first, and the `weight(1f)` child below gets whatever height is left. That is
    // how `extraContent` stays visible at the bottom while the section above it scrolls; without
    // the weight, the scrolling column would fill the whole height and push `extraContent` off the
    // screen.
    Column(modifier = modifier.fillMaxSize()) {
        // Creates a smaller column to hold the scrollable part of the card to be scrollable
        Column(
            modifier = Modifier
                .fillMaxSize()
                .weight(weight = 1f)
                .verticalScroll(scrollState)
                .padding(horizontal = dimensionResource(R.dimen.padding_medium)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The photo card gets the contact's name as its content description, so screen readers
            // announce the person rather than a generic image.
            ContactImageCard(
                imageUrl = contactUiState.contactDetails.pictureUrl,
                contentDescription = buildString {
                    // First and last name each go through `capitalize` on their own and are joined
                    // with a single space, which is always added even when one part is empty.
                    append(capitalize(contactUiState.contactDetails.firstName))
                    append(" ")
                    append(capitalize(contactUiState.contactDetails.lastName))
                },
                theming = theming,
                semantics = semantics,
                pronouns = contactUiState.contactDetails.pronouns
            )

            // Title and company are merged into one string first, and the card appears only if
            // that string has non-whitespace content. A contact with neither, as in the last
            // preview, gets no position card and no top gap for it.
            buildPositionCompany(contactUiState.contactDetails.title, contactUiState.contactDetails.company)
                .takeIf { it.isNotBlank() }
                ?.let { value ->
                    ContactInfoCard(
                        label = semantics.positionCompanyLabel,
                        commonTheming = commonTheming,
                        theming = theming,
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_medium))
                    ) {
                        // No click handler is passed here, so this row only displays the combined
                        // text.
                        ContactInfoRow(
                            value = value,
                            theming = commonTheming,
                            icon = R.drawable.ic_briefcase
                        )
                    }
                }

            val contactInformationLabel = semantics.contactInformationLabel
            // Unlike the other cards, this one is always emitted. Its email row is unconditional:
            // email is not checked for blank the way phone and LinkedIn are.
            ContactInfoCard(
                label = contactInformationLabel,
                commonTheming = commonTheming,
                theming = theming,
                modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_medium))
            ) {
                ContactInfoRow(
                    value = contactUiState.contactDetails.email,
                    theming = commonTheming,
                    icon = R.drawable.ic_mail,
                    onClick = { email ->
                        onIntent(Intent(Intent.ACTION_SENDTO).apply {
                            // `ACTION_SENDTO` with a bare `mailto:` URI limits the handlers to
                            // email apps. The address is not in the URI; it goes in `EXTRA_EMAIL`.
                            data = Uri.parse("mailto:")
                            // `EXTRA_EMAIL` expects a String array, so the single address received
                            // by the click callback is wrapped in one.
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                        })
                    }
                )

                // The phone row is shown only for a non-blank number. `ACTION_DIAL` opens the
                // dialer with the number filled in and needs no call permission. For example,
                // "123456789" becomes the URI "tel:123456789".
                contactUiState.contactDetails.phone.takeIf { it.isNotBlank() }?.let { phone ->
                    ContactInfoRow(
                        value = phone,
                        theming = commonTheming,
                        icon = R.drawable.ic_phone,
                        onClick = { phoneNumber ->
                            onIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
                        }
                    )
                }

                // The LinkedIn row needs two things: a non-blank URL, and a vanity name that
                // `extractLinkedinVanityName` can pull from it. If that call returns null,
                // `return@let` skips only this row; the rest of the card still renders.
                contactUiState.contactDetails.linkedinUrl.takeIf { it.isNotBlank() }?.let { linkedinUrl ->
                    val vanityUrl = extractLinkedinVanityName(linkedinUrl) ?: return@let

                    // The row shows the short vanity name, but its click ignores the callback
                    // argument and opens the full stored `linkedinUrl`.
                    ContactInfoRow(
                        value = vanityUrl,
                        theming = commonTheming,
                        icon = R.drawable.ic_linkedin,
                        onClick = { _ ->
                            onIntent(
                                Intent(Intent.ACTION_VIEW, Uri.parse(contactUiState.contactDetails.linkedinUrl)).apply {
                                    // `FLAG_ACTIVITY_NEW_TASK` lets the view intent be started
                                    // from a context that is not an Activity. Only the two
                                    // `ACTION_VIEW` intents in this card set it.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                            )
                        }
                    )
                }
            }

            // The bio card appears only for a non-blank bio, so contacts without one get no empty
            // card.
            contactUiState.contactDetails.bio.takeIf { it.isNotBlank() }?.let { bio ->
                ContactInfoCard(
                    label = semantics.bioLabel,
                    commonTheming = commonTheming,
                    theming = theming,
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.padding_medium))
                ) {
                    // `BioContactInfoRow` passes a URL it detects in the bio to the trailing
                    // lambda. That URL is opened in the same way as the LinkedIn link:
                    // `ACTION_VIEW`, new-task flag, then handed to `onIntent`.
                    BioContactInfoRow(
                        bio = bio,
                        commonTheming = commonTheming
                    ) { url ->
                        onIntent(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        )
                    }
                }
            }
        }

        // Content shown below the scrollable section
        extraContent()
    }
}


/**
 * The preview tool renders this function once for each value supplied by
 * `ContactUiStatePreviewParameterProvider`.
 */
@Preview(showBackground = true)
@Composable
private fun ContactCardPreview(
    @PreviewParameter(ContactUiStatePreviewParameterProvider::class)
    success: ContactUiState.Success
) {
    MagicBadgeTheme {
        // `onIntent` and `extraContent` keep their empty defaults, so taps in the preview do
        // nothing and nothing is drawn below the scroll area. Colors and labels are read from the
        // real app resources, so the preview matches the production strings.
        ContactCard(
            contactUiState = success,
            commonTheming = CommonTheming(
                genericTextColor = colorResource(R.color.generic_text_color),
            ),
            theming = ContactTheming(
                imageTextColor = colorResource(R.color.contact_image_text_color),
                contactInfoCardBackgroundColor = colorResource(R.color.contact_info_card_background_color)
            ),
            semantics = ContactSemantics(
                imageContentDescription = stringResource(R.string.SEMANTICS_connect_contact_image_content_description),
                positionCompanyLabel = stringResource(R.string.SEMANTICS_connect_contact_info_position_company_label),
                contactInformationLabel = stringResource(R.string.SEMANTICS_connect_contact_info_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_info_bio_label),
                editButton = stringResource(R.string.SEMANTICS_connect_contact_edit_button)
            ),
            scrollState = rememberScrollState()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ContactInfoPositionCardPreview() {
    // This state has a title and no company, so the position card shows the title alone, while the
    // phone and LinkedIn rows both appear.
    val success = ContactUiState.Success(
        contactDetails = ContactDetails(
            firstName = "John",
            lastName = "Wick",
            email = "contact@example.com",
            title = "Legendary Assassin",
            phone = "123456789",
            pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
            linkedinUrl = "https://www.linkedin.com/in/example-contact"
        ),
    )

    MagicBadgeTheme {
        // Theming, semantics and a fresh scroll state are built the same way in every preview;
        // only the contact state changes between them.
        ContactCard(
            contactUiState = success,
            commonTheming = CommonTheming(
                genericTextColor = colorResource(R.color.generic_text_color),
            ),
            theming = ContactTheming(
                imageTextColor = colorResource(R.color.contact_image_text_color),
                contactInfoCardBackgroundColor = colorResource(R.color.contact_info_card_background_color)
            ),
            semantics = ContactSemantics(
                imageContentDescription = stringResource(R.string.SEMANTICS_connect_contact_image_content_description),
                positionCompanyLabel = stringResource(R.string.SEMANTICS_connect_contact_info_position_company_label),
                contactInformationLabel = stringResource(R.string.SEMANTICS_connect_contact_info_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_info_bio_label),
                editButton = stringResource(R.string.SEMANTICS_connect_contact_edit_button)
            ),
            scrollState = rememberScrollState()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ContactInfoCompanyCardPreview() {
    // This state has a company and no title or phone: the position card shows just the company,
    // and the phone row is skipped because the number is blank.
    val success = ContactUiState.Success(
        contactDetails = ContactDetails(
            firstName = "John",
            lastName = "Wick",
            email = "contact@example.com",
            company = "Tarasov Mob",
            pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
            linkedinUrl = "https://www.linkedin.com/in/example-contact"
        ),
    )

    MagicBadgeTheme {
        // Compare with the previous preview: here the contact card holds only the email and
        // LinkedIn rows.
        ContactCard(
            contactUiState = success,
            commonTheming = CommonTheming(
                genericTextColor = colorResource(R.color.generic_text_color),
            ),
            theming = ContactTheming(
                imageTextColor = colorResource(R.color.contact_image_text_color),
                contactInfoCardBackgroundColor = colorResource(R.color.contact_info_card_background_color)
            ),
            semantics = ContactSemantics(
                imageContentDescription = stringResource(R.string.SEMANTICS_connect_contact_image_content_description),
                positionCompanyLabel = stringResource(R.string.SEMANTICS_connect_contact_info_position_company_label),
                contactInformationLabel = stringResource(R.string.SEMANTICS_connect_contact_info_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_info_bio_label),
                editButton = stringResource(R.string.SEMANTICS_connect_contact_edit_button)
            ),
            scrollState = rememberScrollState()
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun ContactInfoNoPositionOrCompanyCardPreview() {
    // With neither title nor company, `buildPositionCompany` has nothing to combine, and this
    // state exercises the path where the position card is dropped entirely.
    val success = ContactUiState.Success(
        contactDetails = ContactDetails(
            firstName = "John",
            lastName = "Wick",
            email = "contact@example.com",
            phone = "123456789",
            pictureUrl = "https://randomuser.me/api/portraits/lego/1.jpg",
            linkedinUrl = "https://www.linkedin.com/in/example-contact"
        ),
    )

    MagicBadgeTheme {
        // The photo card is followed directly by the contact information card, whose top padding
        // supplies the gap that the missing position card would otherwise have provided.
        ContactCard(
            contactUiState = success,
            commonTheming = CommonTheming(
                genericTextColor = colorResource(R.color.generic_text_color),
            ),
            theming = ContactTheming(
                imageTextColor = colorResource(R.color.contact_image_text_color),
                contactInfoCardBackgroundColor = colorResource(R.color.contact_info_card_background_color)
            ),
            semantics = ContactSemantics(
                imageContentDescription = stringResource(R.string.SEMANTICS_connect_contact_image_content_description),
                positionCompanyLabel = stringResource(R.string.SEMANTICS_connect_contact_info_position_company_label),
                contactInformationLabel = stringResource(R.string.SEMANTICS_connect_contact_info_label),
                bioLabel = stringResource(R.string.SEMANTICS_connect_contact_info_bio_label),
                editButton = stringResource(R.string.SEMANTICS_connect_contact_edit_button)
            ),
            scrollState = rememberScrollState()
        )
    }
}
