/*
 * Shows a pending contact as the standard contact row, followed by right-aligned decline and
 * accept buttons. Both buttons call one answer lambda, which picks the callback by whether a
 * Connection request was passed. The composable holds no state of its own; the caller updates the
 * lists.
 */
package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.sp
import com.pritelor.magicbadge.R
import com.pritelor.model.Connection
import com.pritelor.model.ContactDetails
import com.pritelor.model.ContactStatus

/**
 * A pending contact as the pager lists it: the contact's row with decline and accept. A contact
 * with a request in [contactRequest] answers it through [onStatusChange]; one without (a scan still
 * waiting to be sent) through [onPendingStatusChange]; both get the contact's id.
 */
@Composable
fun PendingContactItem(
    contact: ContactDetails,
    contactRequest: Connection?,
    theming: MyContactsTheming,
    semantics: MyContactsSemantics,
    modifier: Modifier = Modifier,
    onStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
    onPendingStatusChange: (ContactStatus, String) -> Unit = { _, _ -> },
) {
    // A non-null contactRequest routes the answer to onStatusChange, and null routes it to
    // onPendingStatusChange. Both receive contact.id, not the serial the row tap uses. The
    // defaults do nothing, so without callbacks a tap has no effect.
    val answer: (ContactStatus) -> Unit = { status ->
        if (contactRequest != null) onStatusChange(status, contact.id) else onPendingStatusChange(status, contact.id)
    }
    Column(modifier = modifier.fillMaxWidth()) {
        // No onContactClick is passed, so the row is clickable but a tap on it does nothing.
        ContactItem(contact = contact, theming = theming)
        // Padding is applied only at the end and bottom. spacedBy with Alignment.End packs the
        // buttons against the right edge, padding_medium apart.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = dimensionResource(R.dimen.padding_medium), bottom = dimensionResource(R.dimen.padding_medium)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_medium), Alignment.End)
        ) {
            // Decline comes first, so accept is the rightmost button.
            Button(
                onClick = { answer(ContactStatus.DECLINED) },
                shape = RoundedCornerShape(dimensionResource(R.dimen.padding_small)),
                colors = ButtonDefaults.buttonColors(containerColor = theming.declineButtonBackgroundColor)
            ) {
                // Button labels come from semantics, and colours from theming.
                Text(text = semantics.pendingDeclineButton, color = theming.declineButtonTextColor, fontSize = 12.sp)
            }
            Button(
                onClick = { answer(ContactStatus.APPROVED) },
                shape = RoundedCornerShape(dimensionResource(R.dimen.padding_small)),
                colors = ButtonDefaults.buttonColors(containerColor = theming.acceptButtonBackgroundColor)
            ) {
                // Accept sends ContactStatus.APPROVED, the same status the view model files under
                // contacts.
                Text(text = semantics.pendingAcceptButton, color = theming.acceptButtonTextColor, fontSize = 12.sp)
            }
        }
    }
}
