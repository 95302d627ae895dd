/*
 * Draws the contacts screen: the user's own contact row at the top, a pager of contact tabs below
 * it, and a bordered button bar at the bottom for showing and scanning badges. The first overload
 * builds the default two-tab page list and hands every argument on to the second, which lays out
 * the screen. Apart from the remembered page list, the screen keeps no state of its own. It passes
 * the contact data straight down and sends every user action back out through the callback
 * parameters. Two previews render it with sample data and the app's resource colours and strings.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.feature.common.CommonTheming
import com.pritelor.feature.common.MagicBadgeButton
import com.pritelor.feature.common.MagicBadgeButtonSet
import com.pritelor.feature.common.MagicBadgeCameraButton
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.Connection
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus

/**
 * The list of connections for this event
 *
 * @param myContact the details of the current contact
 * @param contactRequests the map of requests connection of the current contact
 * @param contacts the list of approved contacts
 * @param pendingContacts the list of pending contacts
 * @param commonTheming the theming for buttons that appear on multiple pages
 * @param theming the theming for the contact list
 * @param semantics for letting talkBACK know what some ui elements are about
 * @param pageIndex the page index to start at (Name explained further in [MyContactsPager]
 * @param onContactSelected the handler for when the user wants to see another user's badge
 * @param onDisplayBadgeClick the handler for when the user wants to see their own badge or share their own badge
 * @param onScanBadgeClick the handler for when the user wants to scan a user's badge or share their own badge
 * @param onStatusChange the handler for when the user accepts or declines a contact request
 */
@Composable
fun MyContactsListScreen(
    myContact: ContactDetails,
    contactRequests: Map<String, Connection>,
    contacts: List<ContactDetails>,
    pendingContacts: List<ContactDetails>,
    commonTheming: CommonTheming,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    pageIndex: Int,
    modifier: Modifier = Modifier,
    onContactSelected: (String) -> Unit = {},
    onDisplayBadgeClick: () -> Unit = {},
    onScanBadgeClick: (shareEnabled: Boolean) -> Unit = {},
    onStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
    onTrackEvent: (TrackEvent) -> Unit = {},
    onPendingStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
) {
    /**
     * The pages that can be navigated to
     */
    val pages = remember {
        // remember has no keys, so this list is built once and kept across recompositions; later
        // changes to semantics.allContactsTabText or pendingContactsTabText do not rebuild it. ALL
        // sits at position 0 and PENDING at 1. pageIndex reaches the pager as its initialPage
        // together with this list.
        listOf(
            ContactsPage(
                ContactTab.ALL,
                semantics.allContactsTabText
            ),
            ContactsPage(
                ContactTab.PENDING,
                semantics.pendingContactsTabText
            )
        )
    }

    // Arguments are forwarded by position, not by name. contacts and pendingContacts share a type,
    // and so do onStatusChange and onPendingStatusChange. If the second overload's parameter order
    // changes, this call may still compile while swapping those values, so the two signatures must
    // stay in the same order after pages.
    MyContactsListScreen(
        pages,
        myContact,
        contactRequests,
        contacts,
        pendingContacts,
        commonTheming,
        theming,
        semantics,
        pageIndex,
        modifier,
        onContactSelected,
        onDisplayBadgeClick,
        onScanBadgeClick,
        onStatusChange,
        onTrackEvent,
        onPendingStatusChange
    )
}

/**
 * Same screen as the overload above, except the caller supplies the page list. This lets a caller
 * show tabs other than the default ALL and PENDING pair. The caller's modifier goes only on the
 * outermost Column.
 */
@Composable
fun MyContactsListScreen(
    pages: List<ContactsPage>,
    myContact: ContactDetails,
    contactRequests: Map<String, Connection>,
    contacts: List<ContactDetails>,
    pendingContacts: List<ContactDetails>,
    commonTheming: CommonTheming,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    pageIndex: Int,
    modifier: Modifier = Modifier,
    onContactSelected: (String) -> Unit = {},
    onDisplayBadgeClick: () -> Unit = {},
    onScanBadgeClick: (shareEnabled: Boolean) -> Unit = {},
    onStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
    onTrackEvent: (TrackEvent) -> Unit = {},
    onPendingStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
) {
    // The list of connections for this event
    Column(modifier = modifier.fillMaxSize()) {
        // weight(1f) gives this inner column all the height left over once the button set below
        // has been measured. This keeps the buttons pinned to the bottom while the own-contact row
        // and the pager fill the space above.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {


            // The current contact details
            myContact.let {
                // The own row is drawn only when id holds a non-blank value; an empty or
                // whitespace-only id skips it. A click reports the contact's serial, not the id
                // that decided visibility. The initials argument gets first and last name joined
                // by one space, so "A" and "B" become "A B". isOwnContact and the own-item border
                // colour mark this row apart from the pager rows.
                if (it.id.isNotBlank()) ContactItem(
                    url = it.pictureUrl,
                    initials = "${it.firstName} ${it.lastName}",
                    subtitle = semantics.ownContactItemSubtitle,
                    borderColor = theming.ownItemBorderColor,
                    theming = theming,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = {
                            onContactSelected(myContact.serial)
                        }),
                    isOwnContact = true
                )
            }

            // initialPage only sets where the pager starts; changing pageIndex after first
            // composition is left to MyContactsPager to handle. The pager takes only its own
            // padding; the caller's modifier is applied once, to the outer column.
            MyContactsPager(
                pages = pages,
                contactRequests = contactRequests,
                contacts = contacts,
                pendingContacts = pendingContacts,
                theming = theming,
                semantics = semantics,
                initialPage = pageIndex,
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.padding_medium)),
                onContactClick = onContactSelected,
                onStatusChange = onStatusChange,
                onAnalyticsEvent = onTrackEvent,
                onPendingStatusChange = onPendingStatusChange,
            )
        }
        // The bar's border width comes from the button_border_width dimension and its colour from
        // commonTheming. Both buttons inside share the dark background colour.
        MagicBadgeButtonSet(
            modifier = Modifier
                .border(
                    border = BorderStroke(
                        width = dimensionResource(R.dimen.button_border_width),
                        color = commonTheming.buttonSetBorderColor
                    )
                ),
            backgroundColor = commonTheming.buttonSetBackgroundColor
        ) {
            // The lambda calls onDisplayBadgeClick with no arguments, so this button passes no
            // data back to the caller.
            MagicBadgeButton(
                onClick = { onDisplayBadgeClick() },
                colors = ButtonDefaults.buttonColors(containerColor = commonTheming.buttonDarkBackgroundColor)
            ) {
                // The label stays on a single line and ends with an ellipsis when too long. Its
                // line height equals its 16sp font size, and the scan button's label below uses
                // the same style.
                Text(
                    text = semantics.displayBadgeButton,
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.button_text_padding)),
                    color = commonTheming.buttonDarkTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = boldFontFamily,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // onScanBadgeClick takes a Boolean, so whatever value MagicBadgeCameraButton passes to
            // onPermissionGranted reaches the caller as shareEnabled. This screen never sets that
            // flag itself.
            MagicBadgeCameraButton(
                onPermissionGranted = onScanBadgeClick,
                colors = ButtonDefaults.buttonColors(containerColor = commonTheming.buttonDarkBackgroundColor),
            ) {
                // Styled the same as the display-badge label, so the two buttons look alike.
                Text(
                    text = semantics.scanBadgeButton,
                    modifier = Modifier.padding(vertical = dimensionResource(R.dimen.button_text_padding)),
                    color = commonTheming.buttonDarkTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = boldFontFamily,
                    lineHeight = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

        }
    }
}


/**
 * Preview with two approved contacts, no pending contacts and no connection requests, opened on
 * page index 0.
 */
@Preview
@Composable
fun MyContactsListScreenNoPendingContactsPreview() {

    // An empty map means no contact has a connection request entry for the pager to look up.
    val contactRequests = emptyMap<String, Connection>()

    // The first entry has a picture URL and the second has an empty pictureUrl, so the preview
    // shows both cases side by side.
    val contacts = listOf(
        ContactDetails(
            serial = "123456",
            id = "1234",
            firstName = "Taylor",
            lastName = "Reed",
            email = "taylor.reed@mail.example",
            pronouns = "Her",
            company = "Sample Holdings Ltd.",
            title = "Customer Innovation Lead",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "https://s3-alpha-sig" +
                    ".figma.com/img/169f/592c/4dcf4c033bf8840d3d2e163b361b750c?Expires=1717372800&Key-Pai" +
                    "r-Id=YOUR_KEY_PAIR_ID&Signature=YOUR_SIGNATURE"
        ),
        ContactDetails(
            serial = "1234567",
            id = "12345",
            firstName = "Casey",
            lastName = "Quinn",
            email = "casey.quinn@mail.example",
            pronouns = "She",
            company = "Nike",
            title = "Cyber analytics director",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = ""
        )
    )

    // The empty pending list lets the preview show the PENDING tab with nothing in it.
    val pendingContacts = listOf<ContactDetails>()

    // Only serial and the names are set, so id keeps the ContactDetails default. Whether the
    // own-contact row appears depends on that default passing the isNotBlank check.
    val ownContact = ContactDetails(
        serial = "1234",
        firstName = "John",
        lastName = "Wick",
    )
    // MagicBadgeTheme wraps the screen so the preview renders under the app theme.
    MagicBadgeTheme {
        // This calls the overload without pages, so the remembered ALL and PENDING list is used.
        // The two item text colours come from a different module's R class than the rest.
        // MyContactsSemantics is built without pendingDeclineButton and pendingAcceptButton, so
        // those fields keep their default values here.
        MyContactsListScreen(
            ownContact,
            contactRequests,
            contacts,
            pendingContacts,
            CommonTheming(
                buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
                buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
                buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
                buttonSetBorderColor = colorResource(R.color.button_set_border_color),
                genericTextColor = colorResource(R.color.generic_text_color)
            ),
            theming = MyContactsTheming(
                ownItemBackgroundColor = colorResource(R.color.my_contacts_own_contact_item_background_color),
                ownItemBorderColor = colorResource(R.color.my_contacts_own_contact_item_border_color),
                selectorBackgroundColor = colorResource(R.color.my_contacts_selector_background_color),
                selectorSelectedTextColor = colorResource(R.color.my_contacts_selector_selected_text_color),
                selectorUnselectedTextColor = colorResource(R.color.my_contacts_selector_unselected_text_color),
                selectorSelectedBackgroundColor = colorResource(R.color.my_contacts_selector_selected_background_color),
                itemTitleTextColor = colorResource(com.selbero.azimov.R.color.row_title_textColor),
                itemSubtitleTextColor = colorResource(com.selbero.azimov.R.color.row_subtitle_textColor),
                acceptButtonBackgroundColor = colorResource(R.color.my_contacts_accept_button_background_color),
                acceptButtonTextColor = colorResource(R.color.my_contacts_accept_button_text_color),
                declineButtonBackgroundColor = colorResource(R.color.my_contacts_decline_button_background_color),
                declineButtonTextColor = colorResource(R.color.my_contacts_decline_button_text_color)
            ),
            semantics = MyContactsSemantics(
                ownContactItemSubtitle = stringResource(R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle),
                allContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_all_contacts_tab_text),
                pendingContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_contacts_tab_text),
                emptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_empty_text),
                pendingEmptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_empty_text),
                displayBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_display_badge_button),
                scanBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_scan_badge_button),
            ),
            pageIndex = 0
        )
    }
}

/**
 * Preview built so that the approved list is empty and the sample contacts appear in the pending
 * list.
 */
@Preview
@Composable
fun MyContactsListScreenNoApprovedContactsPreview() {

    // As in the first preview, no connection requests are supplied.
    val contactRequests = emptyMap<String, Connection>()

    // The first entry has an empty company and title, and the second has a picture URL. This shows
    // how rows render with and without those fields.
    val contacts = listOf(
        ContactDetails(
            serial = "123456",
            id = "1234",
            firstName = "Taylor",
            lastName = "Reed",
            email = "taylor.reed@mail.example",
            pronouns = "Her",
            company = "",
            title = "",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = ""
        ),
        ContactDetails(
            serial = "1234567",
            id = "12345",
            firstName = "Casey",
            lastName = "Quinn",
            email = "casey.quinn@mail.example",
            pronouns = "She",
            company = "Nike",
            title = "Cyber analytics director",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "https://s3-alpha-sig.figma.com/img" +
                    "/825e/1e1c/e1cc53c702cb3f05eb3b9b1f222dbdc4?Expires=1717372800&Key-Pair-Id=YOUR_KEY_PAIR_ID" +
                    "&Signature=YOUR_SIGNATURE"
        )
    )

    // This empty list ends up in the approved-contacts slot of the call below.
    val pendingContacts = listOf<ContactDetails>()

    // This is the same own contact as in the first preview, again leaving id at its default.
    val ownContact = ContactDetails(
        serial = "1234",
        firstName = "John",
        lastName = "Wick",
    )
    // The theme wrapper and the theming values match the first preview, so only the data placement
    // differs.
    MagicBadgeTheme {
        // The arguments are positional, and pendingContacts comes before contacts here. The empty
        // list therefore fills the screen's contacts parameter and the two sample entries fill
        // pendingContacts. This preview also sets the pending accept and decline button texts that
        // the first preview leaves to their defaults.
        MyContactsListScreen(
            ownContact,
            contactRequests,
            pendingContacts,
            contacts,
            CommonTheming(
                buttonDarkTextColor = colorResource(R.color.button_dark_text_color),
                buttonDarkBackgroundColor = colorResource(R.color.button_dark_background_color),
                buttonDarkBorderColor = colorResource(R.color.button_dark_border_color),
                buttonSetBorderColor = colorResource(R.color.button_set_border_color),
                genericTextColor = colorResource(R.color.generic_text_color)
            ),
            theming = MyContactsTheming(
                ownItemBackgroundColor = colorResource(R.color.my_contacts_own_contact_item_background_color),
                ownItemBorderColor = colorResource(R.color.my_contacts_own_contact_item_border_color),
                selectorBackgroundColor = colorResource(R.color.my_contacts_selector_background_color),
                selectorSelectedTextColor = colorResource(R.color.my_contacts_selector_selected_text_color),
                selectorUnselectedTextColor = colorResource(R.color.my_contacts_selector_unselected_text_color),
                selectorSelectedBackgroundColor = colorResource(R.color.my_contacts_selector_selected_background_color),
                itemTitleTextColor = colorResource(com.selbero.azimov.R.color.row_title_textColor),
                itemSubtitleTextColor = colorResource(com.selbero.azimov.R.color.row_subtitle_textColor),
                acceptButtonBackgroundColor = colorResource(R.color.my_contacts_accept_button_background_color),
                acceptButtonTextColor = colorResource(R.color.my_contacts_accept_button_text_color),
                declineButtonBackgroundColor = colorResource(R.color.my_contacts_decline_button_background_color),
                declineButtonTextColor = colorResource(R.color.my_contacts_decline_button_text_color)
            ),
            semantics = MyContactsSemantics(
                ownContactItemSubtitle = stringResource(R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle),
                allContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_all_contacts_tab_text),
                pendingContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_contacts_tab_text),
                emptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_empty_text),
                pendingEmptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_empty_text),
                pendingDeclineButton = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_request_decline_button),
                pendingAcceptButton = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_request_accept_button),
                displayBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_display_badge_button),
                scanBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_scan_badge_button),
            ),
            pageIndex = 0
        )
    }
}
