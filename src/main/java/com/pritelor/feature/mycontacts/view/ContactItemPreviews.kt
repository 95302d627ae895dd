package com.pritelor.feature.mycontacts.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource

import com.pritelor.magicbadge.R
import com.selbero.azimov.R as AzimovR

/**
 * Preview showing the own contact card.
 */
val ownCardPreview: @Composable () -> Unit = {
    val ownCardBackground = colorResource(id = R.color.my_contacts_own_contact_item_background_color)
    val ownCardBorder = colorResource(id = R.color.my_contacts_own_contact_item_border_color)

    ContactItem(
        url = "",
        initials = "John Wick",
        subtitle = "My Contact Card",
        borderColor = ownCardBorder,
        theming = MyContactsTheming(
            ownItemBackgroundColor = ownCardBackground,
            ownItemBorderColor = ownCardBorder,
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor)
        ),
        isOwnContact = true
    )
}

/**
 * Preview showing a contact card with a non empty photo url and long details.
 */
val randomPhotoCardPreview: @Composable () -> Unit = {
    val ownCardBackground = colorResource(id = R.color.my_contacts_own_contact_item_background_color)
    val ownCardBorder = colorResource(id = R.color.my_contacts_own_contact_item_border_color)

    ContactItem(
        url = "random",
        initials = "John Wick",
        subtitle = "Customer Innovation Lead - Acme Widgets Corp.",
        borderColor = ownCardBorder,
        theming = MyContactsTheming(
            ownItemBackgroundColor = ownCardBackground,
            ownItemBorderColor = ownCardBorder,
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor)
        ),
        isOwnContact = true
    )
}

/**
 * Preview showing a contact card with a long name.
 */
val longNameCardPreview: @Composable () -> Unit = {
    val ownCardBackground = colorResource(id = R.color.my_contacts_own_contact_item_background_color)
    val ownCardBorder = colorResource(id = R.color.my_contacts_own_contact_item_border_color)

    ContactItem(
        url = "",
        initials = "Hubert Blaine Wolfeschlegelsteinhausenbergerdorff Sr.",
        subtitle = "My Contact Card",
        borderColor = ownCardBorder,
        theming = MyContactsTheming(
            ownItemBackgroundColor = ownCardBackground,
            ownItemBorderColor = ownCardBorder,
            itemTitleTextColor = colorResource(id = AzimovR.color.row_title_textColor),
            itemSubtitleTextColor = colorResource(id = AzimovR.color.row_subtitle_textColor)
        ),
        isOwnContact = true
    )
}
