/*
 * Shows the user's contacts in a pager that can be swiped sideways, with one selector tab per
 * page. Each page lists either the contacts or the pending requests, depending on its tab. The
 * stateful overload creates the pager state and a coroutine scope, reports an analytics event
 * whenever the current page changes, and passes everything to the stateless overload. That
 * overload draws the tab row and the pager from the same PagerState, so tapping a tab scrolls the
 * pager and swiping the pager changes which tab is highlighted. Two previews render the pager, one
 * with an empty pending list and one with an empty contact list.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.feature.theme.MagicBadgeTheme
import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.feature.theme.defaultFontFamily
import com.pritelor.magicbadge.R
import com.pritelor.model.Connection
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus
import com.selbero.azimov.R as AzimovR

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders a pager for my contacts with tabs for all contacts and pending requests.
 * @param pages The pages to display.
 * @param contactRequests The contact requests to display.
 * @param theming The theming to apply.
 * @param semantics The semantics to apply.
 * @param initialPage The initial page to display.
 * @param modifier The modifier to apply.
 * @param onContactClick The callback to invoke when a contact is clicked.
 * @param onStatusChange The callback to invoke when a contact status is changed.
 * @param onAnalyticsEvent The callback to invoke when an analytics event is triggered.
 * @param onPendingStatusChange The callback to invoke when the status of a pending contact is changed.
 */
@Composable
fun MyContactsPager(
    pages: List<ContactsPage>,
    contactRequests: Map<String, Connection>,
    contacts: List<ContactDetails>,
    pendingContacts: List<ContactDetails>,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    initialPage: Int,
    modifier: Modifier = Modifier,
    onContactClick: (String) -> Unit = {},
    onStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
    onAnalyticsEvent: (TrackEvent) -> Unit = {},
    onPendingStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
) {
    // The page count is read from pages.size through a lambda, so the pager follows the list's
    // length, and an empty pages list gives a pager with no pages. The state is remembered and
    // saved, so initialPage takes effect only when the state is first created; later changes to it
    // do not move the pager.
    val pagerState = rememberPagerState(initialPage = initialPage) { pages.size }

    // LaunchedEffect to handle page changes
    LaunchedEffect(pagerState) {
        // snapshotFlow emits the current page once when collection starts and then only when the
        // value changes, so the opening page is reported too. For example, with initialPage = 1
        // the first event comes from pages[1].tab, and swiping back to page 0 then emits
        // pages[0].tab. Keying the effect on pagerState keeps one collector running for the
        // lifetime of that state instead of restarting it on every recomposition.
        snapshotFlow { pagerState.currentPage }
            .collect { page ->
                onAnalyticsEvent(pages[page].tab.toTrackEvent())
            }
    }

    // This scope is tied to this composable's place in the composition. Tab clicks launch
    // scrollToPage in it because scrolling is a suspend call and click handlers are not.
    val coroutineScope = rememberCoroutineScope()

    // Delegates to the stateless overload, which takes its state and scope from outside so callers
    // can drive the pager directly. onAnalyticsEvent is not passed on, because page-change
    // reporting happens only in this overload.
    MyContactsPager(
        pagerState = pagerState,
        pages = pages,
        contactRequests = contactRequests,
        contacts = contacts,
        pendingContacts = pendingContacts,
        theming = theming,
        semantics = semantics,
        coroutineScope = coroutineScope,
        modifier = modifier,
        onContactClick = onContactClick,
        onStatusChange = onStatusChange,
        onPendingStatusChange = onPendingStatusChange
    )
}

/**
 * Renders a pager for my contacts with tabs for all contacts and pending requests.
 * @param pagerState The pager state.
 * @param pages The pages to display.
 * @param contactRequests The contact requests to display.
 * @param contacts The contacts to display.
 * @param pendingContacts The pending contacts to display.
 * @param theming The theming to apply.
 * @param semantics The semantics to apply.
 * @param coroutineScope The coroutine scope.
 * @param modifier Modifier for the component.
 * @param onContactClick The callback to invoke when a contact is clicked.
 * @param onStatusChange The callback to invoke when a contact status is changed.
 * @param onPendingStatusChange The callback to invoke when the status of a pending contact is changed.
 */
@Composable
fun MyContactsPager(
    pagerState: PagerState,
    pages: List<ContactsPage>,
    contactRequests: Map<String, Connection>,
    contacts: List<ContactDetails>,
    pendingContacts: List<ContactDetails>,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    coroutineScope: CoroutineScope,
    modifier: Modifier = Modifier,
    onContactClick: (String) -> Unit = {},
    onStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
    onPendingStatusChange: (ContactStatus, String) -> Unit = { _, _ -> }
) {
    // Stacks the tab selector above the pager. The caller's modifier goes to the selector, while
    // the column fills the available width.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The selector receives one item per entry in pages, in list order, so tab index i always
        // matches pager page i.
        MyContactsSelector(
            theming = theming,
            modifier = modifier
        ) {
            // Reading pagerState.currentPage here makes the tabs recompose when the pager's
            // current page changes, which keeps the highlighted tab in step with swipes as well as
            // clicks.
            pages.forEachIndexed { index, page ->
                val selected = pagerState.currentPage == index

                // Selecting a tab moves the pager to its page
                val onClick: () -> Unit = {
                    coroutineScope.launch {
                        // scrollToPage jumps straight to the target page with no animation. The
                        // resulting currentPage change then reaches the analytics collector, when
                        // the stateful overload created this state.
                        pagerState.scrollToPage(index)
                    }
                }

                // weight(1f) gives every tab the same share of the selector's space, so with two
                // pages each tab gets half.
                MyContactsSelectorItem(
                    selected = selected,
                    theming = theming,
                    onClick = onClick,
                    modifier = Modifier.weight(1f)
                ) {
                    val title = page.title
                    // The current tab's label is drawn at weight 600 with the bold family and
                    // every other label at 400 with the default family. Both choices come from the
                    // same currentPage comparison that sets selected, so text style and selection
                    // always agree.
                    val fontWeight = if (pagerState.currentPage == index) FontWeight.W600 else FontWeight.W400
                    val fontFamily = if (pagerState.currentPage == index) boldFontFamily else defaultFontFamily

                    // Labels are centred in their tab and wrap onto further lines when a title is
                    // wider than the tab.
                    Text(
                        text = title,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 13.sp,
                        fontWeight = fontWeight,
                        fontFamily = fontFamily,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                        softWrap = true
                    )
                }
            }
        }

        //This view pager is to display contacts listing with or without pending list based on the tabs
        HorizontalPager(
            state = pagerState,
            verticalAlignment = Alignment.Top
        ) { page ->
            when (pages[page].tab) {
                // Each page's content is chosen from its tab, not its index, so reordering pages
                // moves each list along with its tab.
                ContactTab.ALL -> {
                    // ContactsList receives both the whole list and a row builder, plus the text
                    // to show when the list is empty. Passing contacts both here and to items
                    // below keeps the emptiness check and the rows drawn from the same list.
                    ContactsList(
                        contacts = contacts,
                        emptyMessage = semantics.emptyText,
                        theming = theming
                    ) {
                        // Adds one ContactItem row per contact, in list order; tapping a row
                        // reports through onContactClick.
                        items(contacts) { contact ->
                            ContactItem(
                                contact = contact,
                                theming = theming,
                                onContactClick = onContactClick
                            )
                        }
                    }
                }

                ContactTab.PENDING -> {
                    // Same structure as the ALL page, but fed pendingContacts and the message
                    // meant for an empty pending list.
                    ContactsList(
                        contacts = pendingContacts,
                        emptyMessage = semantics.pendingEmptyText,
                        theming = theming
                    ) {
                        // Each pending row looks up its connection by contact.id in
                        // contactRequests. The lookup yields null when the map has no entry for
                        // that id, as in both previews, where the map is empty. Both status
                        // callbacks are passed through, so the row can report changes through
                        // either one.
                        items(pendingContacts) { contact ->
                            PendingContactItem(
                                contact = contact,
                                contactRequest = contactRequests[contact.id],
                                theming = theming,
                                semantics = semantics,
                                onStatusChange = onStatusChange,
                                onPendingStatusChange = onPendingStatusChange
                            )
                        }
                    }
                }
            }
        }
    }
}

//Preview with No Pending contacts
@Composable
@Preview(showBackground = true)
fun MyContactsPagerNoPendingContactsPreview() {
    // Test data
    val contacts = listOf(
        ContactDetails(
            serial = "123456",
            id = "1234",
            firstName = "Sam",
            lastName = "Rivera",
            email = "samrivera@company.example",
            pronouns = "Her",
            company = "Salesforce",
            title = "Sr. Analytics Manager",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "https://s3-alpha-sig.figma.com/img/169f/592c/4dcf4c033bf8840d3d2e163b361b750c?Expires=1717372800&Key-Pair-Id=YOUR_KEY_PAIR_ID&Signature=YOUR_SIGNATURE",
        ),
        ContactDetails(
            serial = "1234567",
            id = "12345",
            firstName = "Jordan",
            lastName = "Blake",
            email = "jordan.blake@company.example",
            pronouns = "She",
            company = "Nike",
            title = "Cyber analytics director",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "https://s3-alpha-sig.figma.com/img/825e/1e1c/e1cc53c702cb3f05eb3b9b1f222dbdc4?Expires=1717372800&Key-Pair-Id=YOUR_KEY_PAIR_ID&Signature=YOUR_SIGNATURE",
        )
    )

    // Empty map, so any pending row would receive a null request; this preview has no pending rows
    // anyway.
    val contactRequests = emptyMap<String, Connection>()

    // Texts come from string resources, so the preview shows the same wording as the running
    // screen in the preview's locale.
    val semantics = MyContactsSemantics(
        ownContactItemSubtitle = stringResource(R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle),
        allContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_all_contacts_tab_text),
        pendingContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_contacts_tab_text),
        emptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_empty_text),
        pendingEmptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_empty_text),
        displayBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_display_badge_button),
        scanBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_scan_badge_button),
    )

    // Tab order sets page order: index 0 is the full list and index 1 is the pending list.
    val pages = listOf(
        ContactsPage(ContactTab.ALL, semantics.allContactsTabText),
        ContactsPage(ContactTab.PENDING, semantics.pendingContactsTabText)
    )

    // Wraps the pager in the app theme so fonts and colours resolve as they do at runtime.
    MagicBadgeTheme {
        // Opens on page 1, the pending tab, whose list is empty, so the preview first shows the
        // empty pending message. The analytics callback keeps its no-op default.
        MyContactsPager(
            pages = pages,
            contactRequests = contactRequests,
            contacts = contacts,
            pendingContacts = emptyList(),
            theming = MyContactsTheming(
                ownItemBorderColor = colorResource(R.color.my_contacts_own_contact_item_border_color),
                ownItemBackgroundColor = colorResource(R.color.my_contacts_own_contact_item_background_color),
                selectorBackgroundColor = colorResource(R.color.my_contacts_selector_background_color),
                selectorSelectedTextColor = colorResource(R.color.my_contacts_selector_selected_text_color),
                selectorUnselectedTextColor = colorResource(R.color.my_contacts_selector_unselected_text_color),
                selectorSelectedBackgroundColor = colorResource(R.color.my_contacts_selector_selected_background_color),
                emptyMessageTextColor = colorResource(AzimovR.color.empty_message_title_textColor),
                itemTitleTextColor = colorResource(AzimovR.color.row_title_textColor),
                itemSubtitleTextColor = colorResource(AzimovR.color.row_subtitle_textColor),
                itemDividerColor = colorResource(AzimovR.color.divider_line)
            ),
            semantics = semantics,
            initialPage = 1
        )
    }
}

//Preview with No Approved contacts
@Composable
@Preview(showBackground = true)
fun MyContactsPagerNoApprovedContactsPreview() {
    // The same two people as in the other preview, except that the first has a blank company,
    // title and picture URL. This preview passes them as pending contacts.
    val contacts = listOf(
        ContactDetails(
            serial = "123456",
            id = "1234",
            firstName = "Sam",
            lastName = "Rivera",
            email = "samrivera@company.example",
            pronouns = "Her",
            company = "",
            title = "",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "",
        ),
        ContactDetails(
            serial = "1234567",
            id = "12345",
            firstName = "Jordan",
            lastName = "Blake",
            email = "jordan.blake@company.example",
            pronouns = "She",
            company = "Nike",
            title = "Cyber analytics director",
            phone = "12345678",
            bio = "Not much to say",
            pictureUrl = "https://s3-alpha-sig.figma.com/img/825e/1e1c/e1cc53c702cb3f05eb3b9b1f222dbdc4?Expires=1717372800&Key-Pair-Id=YOUR_KEY_PAIR_ID&Signature=YOUR_SIGNATURE",
        )
    )

    // No connection exists for any pending contact, so each PendingContactItem receives a null
    // request.
    val contactRequests = emptyMap<String, Connection>()

    // Used only for the tab titles below. The pager receives its own semantics object, which also
    // carries the accept and decline button texts.
    val semantics = MyContactsSemantics(
        ownContactItemSubtitle = stringResource(R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle),
        allContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_all_contacts_tab_text),
        pendingContactsTabText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_contacts_tab_text),
        emptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_empty_text),
        pendingEmptyText = stringResource(R.string.SEMANTICS_connect_my_contacts_pending_empty_text),
        displayBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_display_badge_button),
        scanBadgeButton = stringResource(R.string.SEMANTICS_connect_my_contacts_scan_badge_button),
    )

    val pages = listOf(
        ContactsPage(ContactTab.ALL, semantics.allContactsTabText),
        ContactsPage(ContactTab.PENDING, semantics.pendingContactsTabText)
    )

    MagicBadgeTheme {
        // Starts on page 0, the full-list tab, which is empty here, so the empty-list message
        // shows first. This theming adds accept and decline button colours that the first
        // preview's theming does not set.
        MyContactsPager(
            pages = pages,
            contactRequests = contactRequests,
            contacts = emptyList(),
            pendingContacts = contacts,
            theming = MyContactsTheming(
                ownItemBorderColor = colorResource(R.color.my_contacts_own_contact_item_border_color),
                ownItemBackgroundColor = colorResource(R.color.my_contacts_own_contact_item_background_color),
                selectorBackgroundColor = colorResource(R.color.my_contacts_selector_background_color),
                selectorSelectedTextColor = colorResource(R.color.my_contacts_selector_selected_text_color),
                selectorUnselectedTextColor = colorResource(R.color.my_contacts_selector_unselected_text_color),
                selectorSelectedBackgroundColor = colorResource(R.color.my_contacts_selector_selected_background_color),
                emptyMessageTextColor = colorResource(AzimovR.color.empty_message_title_textColor),
                itemTitleTextColor = colorResource(AzimovR.color.row_title_textColor),
                itemSubtitleTextColor = colorResource(AzimovR.color.row_subtitle_textColor),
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
            initialPage = 0
        )
    }
}
