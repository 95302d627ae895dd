package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.magicbadge.R
import com.pritelor.model.Connection
import com.selbero.azimov.R as AzimovR

/**
 * Pending contact item previews.
 */
val pendingContactItemPreview: @Composable () -> Unit = {
    PendingContactItem(
        contactPhotoUrl = "",
        contactListItem = "Sam B.",
        contactDetails = "Cyber Analytics director * Acme Widgets Corp.",
        backgroundColor = Color.Transparent,
        connection = Connection(isSubscribed = true),
        myContactsTheming = MyContactsTheming(
            itemBackgroundColor = colorResource(id = R.color.my_contacts_own_contact_item_background_color),
            itemBorderColor = colorResource(id = R.color.my_contacts_own_contact_item_border_color),
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor),
            acceptButtonBackgroundColor = colorResource(id = R.color.my_contacts_accept_button_background_color),
            acceptButtonTextColor = colorResource(id = R.color.my_contacts_accept_button_text_color),
            declineButtonBackgroundColor = colorResource(id = R.color.my_contacts_decline_button_background_color),
            declineButtonTextColor = colorResource(id = R.color.my_contacts_decline_button_text_color)
        ),
        myContactsSemantics = MyContactsSemantics(
            acceptRequestButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_pending_request_accept_button),
            declineRequestButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_pending_request_decline_button)
        )
    ) {}
}

/**
 * Pending contact item without details previews.
 */
val pendingContactItemNoSubtitlePreview: @Composable () -> Unit = {
    PendingContactItem(
        contactPhotoUrl = "",
        contactListItem = "Sam B.",
        contactDetails = "",
        backgroundColor = Color.Transparent,
        connection = Connection(),
        myContactsTheming = MyContactsTheming(
            itemBackgroundColor = colorResource(id = R.color.my_contacts_own_contact_item_background_color),
            itemBorderColor = colorResource(id = R.color.my_contacts_own_contact_item_border_color),
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor),
            acceptButtonBackgroundColor = colorResource(id = R.color.my_contacts_accept_button_background_color),
            acceptButtonTextColor = colorResource(id = R.color.my_contacts_accept_button_text_color),
            declineButtonBackgroundColor = colorResource(id = R.color.my_contacts_decline_button_background_color),
            declineButtonTextColor = colorResource(id = R.color.my_contacts_decline_button_text_color)
        ),
        myContactsSemantics = MyContactsSemantics(
            acceptRequestButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_pending_request_accept_button),
            declineRequestButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_pending_request_decline_button)
        )
    ) {}
}
