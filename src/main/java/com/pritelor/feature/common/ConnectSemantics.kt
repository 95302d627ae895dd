/*
 * Declares the text contract for the connect feature's screens: one parameterless String function
 * per title, message, button label or content description, grouped by screen in the comments.
 * Unlike the data classes beside it, nothing here has a default, so an implementation must define
 * every member. Because each text comes from a call, an implementation may produce it on each call
 * instead of fixing it once.
 */
package com.pritelor.feature.common

interface ConnectSemantics {

    // Generic
    fun closeAccessibilityButton(): String
    fun backAccessibilityButton(): String
    fun featureNotAvailableMessage(): String

    // Exchange Flow
    fun exchangeSuccessMessage(): String
    fun exchangeSuccessAllContactsButton(): String
    fun exchangeSuccessContactDetailsButton(): String
    fun exchangeSuccessScanBadgeButton(): String

    // Badge Screen
    fun badgeScreenTitle(): String
    fun magicBadgeAttendeeThumbnailContentDescription(): String
    fun magicBadgeBrandViewContentDescription(): String
    /**
     * Returns a URL rather than display text, yet shares the String return type of the labels
     * around it.
     */
    fun magicBadgeBrandViewBackgroundVideoUrl(): String
    fun magicBadgeQrCodeContentDescription(): String
    fun magicBadgeScanBadgeButton(): String

    // My Contact Screen
    fun myContactScreenTitle(): String

    // My Contacts List Screen
    fun myContactsListScreenTitle(): String
    fun myContactsAllContactsTabText(): String
    fun myContactsPendingContactsTabText(): String
    /**
     * The empty-state texts pair with the two tabs above: this one for all contacts, the next for
     * pending ones.
     */
    fun myContactsEmptyText(): String
    fun myContactsPendingEmptyText(): String
    fun myContactsOwnContactItemSubtitle(): String
    fun myContactsScanBadgeButton(): String
    fun myContactsDisplayBadgeButton(): String
    fun myContactsPendingRequestAcceptButton(): String
    fun myContactsPendingRequestDeclineButton(): String
    fun myContactsPreconfigurationButton(): String
    fun myContactsPreconfigurationText(): String

    // Scanner Screen
    fun scannerTitle(): String
    /**
     * These are the same three alert texts as the CommonSemantics fields, but here they have no
     * defaults and each implementer must supply them.
     */
    fun scannerPermissionAlertTitle(): String
    fun scannerPermissionAlertActionText(): String
    fun scannerPermissionCancelActionText(): String
    fun scannerQrValidationErrorMessage(): String
    fun scannerAlreadyApprovedMessage(): String
    fun scannerPendingApprovalMessage(): String
    fun scannerSuccessMessage(): String
    fun scannerErrorMessage(): String
    fun scannerViewDetailsButton(): String
    fun scannerDisplayBadgeButton(): String

    // Contacts Form
    fun contactsScreenTitle(): String
    fun contactFormScreenTitle(): String
    fun contactFormBannerText(): String
    fun contactFormImageText(): String
    fun contactFormImageContentDescription(): String
    fun contactFormErrorIconContentDescription(): String
    fun contactFormSaveButtonText(): String
    fun contactFormRequiredLabel(): String
    fun contactFormInvalidMessage(): String
    fun contactFormTitleLabel(): String
    fun contactFormFirstNameLabel(): String
    fun contactFormLastNameLabel(): String
    /**
     * Only one name error message is declared to go with both the first-name and last-name labels.
     */
    fun contactFormNameErrorMessage(): String
    fun contactFormEmailLabel(): String
    fun contactFormEmailErrorMessage(): String
    fun contactFormPhoneLabel(): String
    fun contactFormPhoneErrorMessage(): String
    fun contactFormCompanyLabel(): String
    fun contactFormPronounsLabel(): String
    fun contactFormBioLabel(): String
    fun contactFormBioPlaceholder(): String
    fun contactFormLinkedinLabel(): String
    fun contactFormLinkedinPlaceholder(): String
    /**
     * Of the form fields, only name, email, phone and LinkedIn have an error-message member;
     * title, company, pronouns and bio have none.
     */
    fun contactFormLinkedinErrorMessage(): String

    // Contact Detail Screen
    fun contactInfoLabel(): String
    fun contactInfoPositionCompanyLabel(): String
    fun contactInfoBioLabel(): String
    fun contactAddToDeviceButton(): String

    // Contact Detail Screen Menu
    fun contactEditButton(): String
    fun contactOverflowMenuContentDescription(): String
    fun contactRemoveMenuItem(): String
    /**
     * The remove dialog's title, body text, confirm text and dismiss text are four separate
     * members, so an implementer must supply each one.
     */
    fun contactRemoveDialogTitle(): String
    fun contactRemoveDialogText(): String
    fun contactRemoveDialogConfirmButtonText(): String
    fun contactRemoveDialogDismissButtonText(): String
}
