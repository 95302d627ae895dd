/*
 * Declares the settable styling values a theme supplies, as Int colors grouped by screen area plus
 * one Drawable for the badge foreground. Every property is a var, so callers or implementations
 * can change any value after creation. The single method takes an Android Context, the object
 * needed to look up app resources.
 */
package com.pritelor.feature.theme

import android.content.Context
import android.graphics.drawable.Drawable

interface ConnectTheme {
    var genericTextColor: Int
    var defaultMainBackground: Int

    /**
     * Typed as non-null Drawable, so an implementing class must initialize it, mark it lateinit or
     * supply a getter before it can compile.
     */
    var magicBadgeForegroundImage: Drawable
    var magicBadgeBackgroundColor: Int
    var magicBadgeCardBackgroundColor: Int
    var magicBadgeAttendeeDetailsSubtitleColor: Int
    var magicBadgeAttendeeDetailsTitleColor: Int

    var exchangeSuccessMessageColor: Int
    var exchangeSuccessCloseIconColor: Int
    var exchangeSuccessConnectionLineColor: Int

    var contactImageTextColor: Int
    var contactFormFieldBorderColor: Int
    var contactFormFieldErrorColor: Int
    var contactInfoCardBackgroundColor: Int
    var contactRemoveDialogButtonColor: Int
    var contactRemoveDialogBackgroundColor: Int
    var contactFormBannerColor: Int
    var contactFormBannerTextColor: Int

    var myContactsItemTitleTextColor: Int
    var myContactsItemSubtitleTextColor: Int
    var myContactsAcceptButtonBackgroundColor: Int
    var myContactsAcceptButtonTextColor: Int
    var myContactsDeclineButtonBackgroundColor: Int
    var myContactsDeclineButtonTextColor: Int
    var myContactsItemDividerColor: Int
    var myContactsSelectorBackgroundColor: Int
    var myContactsSelectorSelectedBackgroundColor: Int
    var myContactsSelectorSelectedTextColor: Int
    var myContactsSelectorUnselectedTextColor: Int
    var myContactsOwnItemBackgroundColor: Int
    var myContactsOwnItemBorderColor: Int
    var myContactsEmptyMessageTextColor: Int

    var buttonDarkBackgroundColor: Int
    var buttonDarkBorderColor: Int
    var buttonDarkTextColor: Int
    var buttonLightBackgroundColor: Int
    var buttonLightBorderColor: Int
    var buttonLightTextColor: Int
    var buttonSetBackgroundColor: Int
    var buttonSetBorderColor: Int

    var scannerTitleColor: Int
    var scannerConfirmationColor: Int

    /**
     * The Context arrives as a parameter rather than a property, so the interface holds no
     * reference to it between calls.
     */
    fun loadResources(context: Context)
}
