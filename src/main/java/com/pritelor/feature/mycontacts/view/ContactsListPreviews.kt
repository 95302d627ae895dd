package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.magicbadge.R
import com.pritelor.model.ContactDetails
import com.selbero.azimov.R as AzimovR

import kotlin.collections.emptyList

/**
 * Empty Confirmed contacts previews
 */
val emptyContactsListPreview: @Composable () -> Unit = {
    ContactsList(
        contacts = emptyList<ContactDetails>(),
        emptyMessage = stringResource(id = R.string.SEMANTICS_connect_my_contacts_empty_text),
        theming = MyContactsTheming(
            emptyMessageTextColor = colorResource(id = AzimovR.color.empty_message_title_textColor),
        ),
        content = {}
    )
}

/**
 * Empty pending contacts previews
 */
val emptyPendingContactsListPreview: @Composable () -> Unit = {
    ContactsList(
        contacts = emptyList<ContactDetails>(),
        emptyMessage = stringResource(id = R.string.SEMANTICS_connect_my_contacts_pending_empty_text),
        theming = MyContactsTheming(
            emptyMessageTextColor = colorResource(id = AzimovR.color.empty_message_title_textColor),
        ),
        content = {}
    )
}
