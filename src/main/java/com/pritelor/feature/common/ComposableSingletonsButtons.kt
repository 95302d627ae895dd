package com.pritelor.feature.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pritelor.feature.theme.boldFontFamily
import com.pritelor.magicbadge.R

object ComposableSingletonsButtons {

    // region - Button Set

    /**
     * The lambda to display the 'View Contact Details' button text.
     */
    val viewContactDetailsButton: @Composable RowScope.() -> Unit = { Text(text = "View Contact Details", modifier = Modifier.padding(horizontal = 0.dp, vertical = dimensionResource(R.dimen.button_text_padding)), color = colorResource(R.color.button_dark_text_color), fontSize = 14.sp, fontWeight = FontWeight(800), fontFamily = boldFontFamily, lineHeight = 14.sp) }

    /**
     * The lambda to display the 'View All Contacts' button text.
     */
    val viewAllContactsButton: @Composable RowScope.() -> Unit = { Text(text = "View All Contacts", modifier = Modifier.padding(horizontal = 0.dp, vertical = dimensionResource(R.dimen.button_text_padding)), color = colorResource(R.color.button_dark_text_color),fontSize = 14.sp, fontWeight = FontWeight(800), fontFamily = boldFontFamily, lineHeight = 14.sp) }

    /**
     * The column of contact buttons shown inside a MagicBadgeButtonSet. The buttons do nothing
     * when clicked.
     */
    val contactButtonsColumn: @Composable ColumnScope.() -> Unit = {
        MagicBadgeButton(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.button_dark_background_color)), content = viewContactDetailsButton)
        MagicBadgeButton(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.button_dark_background_color)), content = viewAllContactsButton)
    }

    /**
     * Shows the contact buttons inside a MagicBadgeButtonSet.
     */
    val contactButtonsPreview: @Composable () -> Unit = {
        MagicBadgeButtonSet(modifier = Modifier, backgroundColor = colorResource(R.color.button_set_background_color), content = contactButtonsColumn)
    }

    /**
     * The lambda to display the 'Accept Request' button text.
     */
    val acceptRequestButton: @Composable RowScope.() -> Unit = { Text(text = "Accept Request", modifier = Modifier.padding(horizontal = 0.dp, vertical = dimensionResource(R.dimen.button_text_padding)), color = colorResource(R.color.button_dark_text_color), fontSize = 14.sp, fontWeight = FontWeight(800), fontFamily = boldFontFamily, lineHeight = 14.sp) }

    /**
     * The lambda to display the 'Decline Request' button text.
     */
    val declineRequestButton: @Composable RowScope.() -> Unit = { Text(text = "Decline Request", modifier = Modifier.padding(horizontal = 0.dp, vertical = dimensionResource(R.dimen.button_text_padding)), color = colorResource(R.color.button_light_text_color), fontSize = 14.sp, fontWeight = FontWeight(800), fontFamily = boldFontFamily, lineHeight = 14.sp) }

    /**
     * The column of request buttons shown inside a MagicBadgeButtonSet. The buttons do nothing
     * when clicked.
     */
    val requestButtonsColumn: @Composable ColumnScope.() -> Unit = {
        MagicBadgeButton(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.button_dark_background_color)), content = acceptRequestButton)
        MagicBadgeButton(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.button_light_background_color)), border = BorderStroke(width = dimensionResource(R.dimen.button_border_width), color = colorResource(R.color.button_light_border_color)), content = declineRequestButton)
    }

    /**
     * Shows the request buttons inside a MagicBadgeButtonSet.
     */
    val requestButtonsPreview: @Composable () -> Unit = {
        MagicBadgeButtonSet(backgroundColor = colorResource(R.color.button_set_background_color), content = requestButtonsColumn)
    }

    /**
     * A composable lambda that shows the save button text from the string resources so that it
     * can be displayed on a button.
     */
    val saveButtonText: @Composable RowScope.() -> Unit = { Text(text = stringResource(R.string.SEMANTICS_connect_contact_form_save_button_text), modifier = Modifier.padding(horizontal = 0.dp, vertical = dimensionResource(R.dimen.button_text_padding)), color = colorResource(R.color.button_dark_text_color), fontSize = 14.sp, fontWeight = FontWeight(800), fontFamily = boldFontFamily, lineHeight = 14.sp) }

    /**
     * The column holding the save button shown inside a MagicBadgeButtonSet. The button does
     * nothing when clicked.
     */
    val saveButtonColumn: @Composable ColumnScope.() -> Unit = {
        MagicBadgeButton(onClick = {}, colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.button_dark_background_color)), content = saveButtonText)
    }

    /**
     * Shows the MagicBadgeButtonSet with a border around it.
     */
    val borderedSaveButtonsPreview: @Composable () -> Unit = {
        MagicBadgeButtonSet(modifier = Modifier.border(border = BorderStroke(width = dimensionResource(R.dimen.button_border_width), color = colorResource(R.color.button_set_border_color))), backgroundColor = colorResource(R.color.button_set_background_color), content = saveButtonColumn)
    }

    // endregion
}
