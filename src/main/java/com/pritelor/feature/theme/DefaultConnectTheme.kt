/*
 * Holds the Connect screens' colours as ARGB ints, plus the badge foreground drawable, as mutable
 * properties. One loadResources call overwrites them all from the app's colour and drawable
 * resources. Readers get whatever values are present when they read. A screen that reads too early
 * keeps transparent values unless it reads again. The class is open, so a subclass can override
 * loadResources or single properties.
 */
package com.pritelor.feature.theme

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pritelor.magicbadge.R

/**
 * The Connect screens' colours and badge image from the app's resources (the event's brand
 * colours are compiled into them). Until [loadResources] runs every colour is transparent.
 */
open class DefaultConnectTheme : ConnectTheme {
    /**
     * The ints use android.graphics.Color packing. TRANSPARENT is 0, with zero alpha, so anything
     * drawn with an unloaded value is invisible.
     */
    override var genericTextColor: Int = Color.TRANSPARENT
    override var defaultMainBackground: Int = Color.TRANSPARENT

    /**
     * A transparent ColorDrawable keeps the property non-null before loading.
     */
    override var magicBadgeForegroundImage: Drawable = ColorDrawable(Color.TRANSPARENT)
    /**
     * The magicBadge group's values come from the magic_badge_* resources.
     */
    override var magicBadgeBackgroundColor: Int = Color.TRANSPARENT
    override var magicBadgeCardBackgroundColor: Int = Color.TRANSPARENT
    override var magicBadgeAttendeeDetailsSubtitleColor: Int = Color.TRANSPARENT
    override var magicBadgeAttendeeDetailsTitleColor: Int = Color.TRANSPARENT

    /**
     * The exchangeSuccess group's values come from the exchange_success_* resources.
     */
    override var exchangeSuccessMessageColor: Int = Color.TRANSPARENT
    override var exchangeSuccessCloseIconColor: Int = Color.TRANSPARENT
    override var exchangeSuccessConnectionLineColor: Int = Color.TRANSPARENT

    /**
     * The contact group's values come from the contact_* resources.
     */
    override var contactImageTextColor: Int = Color.TRANSPARENT
    override var contactFormFieldBorderColor: Int = Color.TRANSPARENT
    override var contactFormFieldErrorColor: Int = Color.TRANSPARENT
    override var contactInfoCardBackgroundColor: Int = Color.TRANSPARENT
    override var contactRemoveDialogButtonColor: Int = Color.TRANSPARENT
    override var contactRemoveDialogBackgroundColor: Int = Color.TRANSPARENT
    override var contactFormBannerColor: Int = Color.TRANSPARENT
    override var contactFormBannerTextColor: Int = Color.TRANSPARENT

    /**
     * The myContacts group has fourteen colours, one for each field of MyContactsTheming.
     */
    override var myContactsItemTitleTextColor: Int = Color.TRANSPARENT
    override var myContactsItemSubtitleTextColor: Int = Color.TRANSPARENT
    override var myContactsAcceptButtonBackgroundColor: Int = Color.TRANSPARENT
    override var myContactsAcceptButtonTextColor: Int = Color.TRANSPARENT
    override var myContactsDeclineButtonBackgroundColor: Int = Color.TRANSPARENT
    override var myContactsDeclineButtonTextColor: Int = Color.TRANSPARENT
    override var myContactsItemDividerColor: Int = Color.TRANSPARENT
    override var myContactsSelectorBackgroundColor: Int = Color.TRANSPARENT
    override var myContactsSelectorSelectedBackgroundColor: Int = Color.TRANSPARENT
    override var myContactsSelectorSelectedTextColor: Int = Color.TRANSPARENT
    override var myContactsSelectorUnselectedTextColor: Int = Color.TRANSPARENT
    /**
     * These two properties read the my_contacts_own_contact_item_* resources, whose names differ
     * from the property names.
     */
    override var myContactsOwnItemBackgroundColor: Int = Color.TRANSPARENT
    override var myContactsOwnItemBorderColor: Int = Color.TRANSPARENT
    override var myContactsEmptyMessageTextColor: Int = Color.TRANSPARENT

    /**
     * The dark and light button styles each have background, border and text colours; the set
     * style has only background and border.
     */
    override var buttonDarkBackgroundColor: Int = Color.TRANSPARENT
    override var buttonDarkBorderColor: Int = Color.TRANSPARENT
    override var buttonDarkTextColor: Int = Color.TRANSPARENT
    override var buttonLightBackgroundColor: Int = Color.TRANSPARENT
    override var buttonLightBorderColor: Int = Color.TRANSPARENT
    override var buttonLightTextColor: Int = Color.TRANSPARENT
    override var buttonSetBackgroundColor: Int = Color.TRANSPARENT
    override var buttonSetBorderColor: Int = Color.TRANSPARENT

    /**
     * The scanner group's values come from the scanner_* resources.
     */
    override var scannerTitleColor: Int = Color.TRANSPARENT
    override var scannerConfirmationColor: Int = Color.TRANSPARENT

    /**
     * Runs synchronously and resolves every value against the given context's current
     * configuration, for example night-mode resources. A second call overwrites every property
     * again.
     */
    override fun loadResources(context: Context) {
        // A local helper; ContextCompat.getColor throws Resources.NotFoundException for an id it
        // cannot resolve.
        fun color(id: Int) = ContextCompat.getColor(context, id)
        // Assignments follow the declaration order, so a property and its resource are easy to
        // match.
        genericTextColor = color(R.color.generic_text_color)
        defaultMainBackground = color(R.color.default_main_bg)

        // getDrawable may return null, and !! turns that into a NullPointerException. In that case
        // every property assigned below this line keeps its transparent default.
        magicBadgeForegroundImage = ContextCompat.getDrawable(context, R.drawable.magic_badge_foreground_image)!!
        magicBadgeBackgroundColor = color(R.color.magic_badge_background_color)
        magicBadgeCardBackgroundColor = color(R.color.magic_badge_card_background_color)
        magicBadgeAttendeeDetailsSubtitleColor = color(R.color.magic_badge_attendee_details_subtitle_color)
        magicBadgeAttendeeDetailsTitleColor = color(R.color.magic_badge_attendee_details_title_color)

        // Exchange-success colours.
        exchangeSuccessMessageColor = color(R.color.exchange_success_message_color)
        exchangeSuccessCloseIconColor = color(R.color.exchange_success_close_icon_color)
        exchangeSuccessConnectionLineColor = color(R.color.exchange_success_connection_line_color)

        // Contact screen and form colours.
        contactImageTextColor = color(R.color.contact_image_text_color)
        contactFormFieldBorderColor = color(R.color.contact_form_field_border_color)
        contactFormFieldErrorColor = color(R.color.contact_form_field_error_color)
        contactInfoCardBackgroundColor = color(R.color.contact_info_card_background_color)
        contactRemoveDialogButtonColor = color(R.color.contact_remove_dialog_button_color)
        contactRemoveDialogBackgroundColor = color(R.color.contact_remove_dialog_background_color)
        contactFormBannerColor = color(R.color.contact_form_banner_color)
        contactFormBannerTextColor = color(R.color.contact_form_banner_text_color)

        // These values feed MyContactsTheming for the list screen.
        myContactsItemTitleTextColor = color(R.color.my_contacts_item_title_text_color)
        myContactsItemSubtitleTextColor = color(R.color.my_contacts_item_subtitle_text_color)
        myContactsAcceptButtonBackgroundColor = color(R.color.my_contacts_accept_button_background_color)
        myContactsAcceptButtonTextColor = color(R.color.my_contacts_accept_button_text_color)
        myContactsDeclineButtonBackgroundColor = color(R.color.my_contacts_decline_button_background_color)
        myContactsDeclineButtonTextColor = color(R.color.my_contacts_decline_button_text_color)
        myContactsItemDividerColor = color(R.color.my_contacts_item_divider_color)
        myContactsSelectorBackgroundColor = color(R.color.my_contacts_selector_background_color)
        myContactsSelectorSelectedBackgroundColor = color(R.color.my_contacts_selector_selected_background_color)
        myContactsSelectorSelectedTextColor = color(R.color.my_contacts_selector_selected_text_color)
        myContactsSelectorUnselectedTextColor = color(R.color.my_contacts_selector_unselected_text_color)
        // The OwnItem properties are filled from the own_contact_item resources.
        myContactsOwnItemBackgroundColor = color(R.color.my_contacts_own_contact_item_background_color)
        myContactsOwnItemBorderColor = color(R.color.my_contacts_own_contact_item_border_color)
        myContactsEmptyMessageTextColor = color(R.color.my_contacts_empty_message_text_color)

        // Button style colours.
        buttonDarkBackgroundColor = color(R.color.button_dark_background_color)
        buttonDarkBorderColor = color(R.color.button_dark_border_color)
        buttonDarkTextColor = color(R.color.button_dark_text_color)
        buttonLightBackgroundColor = color(R.color.button_light_background_color)
        buttonLightBorderColor = color(R.color.button_light_border_color)
        buttonLightTextColor = color(R.color.button_light_text_color)
        buttonSetBackgroundColor = color(R.color.button_set_background_color)
        buttonSetBorderColor = color(R.color.button_set_border_color)

        // Scanner colours are assigned last, so any failure above leaves them transparent.
        scannerTitleColor = color(R.color.scanner_title_color)
        scannerConfirmationColor = color(R.color.scanner_confirmation_color)
    }
}
