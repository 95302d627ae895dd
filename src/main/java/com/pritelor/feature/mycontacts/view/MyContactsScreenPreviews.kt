package com.pritelor.feature.mycontacts.view

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource

import com.pritelor.feature.common.CommonSemantics
import com.pritelor.feature.common.CommonTheming
import com.pritelor.magicbadge.R
import com.selbero.azimov.R as AzimovR

import kotlin.collections.emptyMap

/**
 * Preview of the my contacts screen in the not configured state
 */
val myContactsScreenPreview: @Composable () -> Unit = {
    MyContactsScreen(
        uiState = MyContactsUiState.ContactNotConfigured,
        searchResults = emptyMap(),
        commonTheming = CommonTheming(
            buttonTextColor = colorResource(id = R.color.button_dark_text_color),
            buttonBackgroundColor = colorResource(id = R.color.button_dark_background_color),
            buttonBorderColor = colorResource(id = R.color.button_dark_border_color),
            buttonSetBorderColor = colorResource(id = R.color.button_set_border_color),
            genericTextColor = colorResource(id = R.color.generic_text_color)
        ),
        commonSemantics = CommonSemantics(),
        myContactsTheming = MyContactsTheming(
            itemBackgroundColor = colorResource(id = R.color.my_contacts_own_contact_item_background_color),
            itemBorderColor = colorResource(id = R.color.my_contacts_own_contact_item_border_color),
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor)
        ),
        myContactsSemantics = MyContactsSemantics(
            descriptionMessage = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_text),
            setupContactCardButtonDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_preconfiguration_button),
            ownCardContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle),
            emptyMessage = stringResource(id = R.string.SEMANTICS_connect_my_contacts_empty_text),
            displayBadgeButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_display_badge_button),
            scanBadgeButtonTextContentDescription = stringResource(id = R.string.SEMANTICS_connect_my_contacts_scan_badge_button)
        ),
        scrollState = rememberScrollState(),
        shouldShowPermissionDeniedDialog = false,
        permissionDeniedMessageResId = 0,
        context = LocalContext.current
    )
}
