/*
 * Supplies every text the Connect screens show or speak: titles, button labels, content
 * descriptions, scanner messages, and the contact form's labels, placeholders and errors. Each
 * method is a single lookup that pairs a settings key with a string resource of the same name. The
 * class is open, so a subclass can override single texts and inherit the rest. CommonScreenState
 * reads the three scanner permission texts once, at construction, into CommonSemantics for the
 * permission alert.
 */
package com.pritelor.feature.common

import com.pritelor.magicbadge.R
import com.selbero.azimov.Settings

/**
 * Each text is looked up under its SEMANTICS_connect_* settings key and falls back to the bundled
 * string resource of the same name when the event does not set it.
 */
open class DefaultConnectSemantics : ConnectSemantics {

    /**
     * Nothing is cached here; each call reads the setting again. A value changed between two calls
     * shows on the second one, while callers that store the result, as CommonScreenState does,
     * keep whatever they read first.
     */
    override fun closeAccessibilityButton(): String =
        Settings.requireString("SEMANTICS_connect_close_accessibility_button", R.string.SEMANTICS_connect_close_accessibility_button)

    /**
     * In every requireString call, the key string and the R.string name are spelled the same.
     * Keeping that pairing when adding or renaming a text is what makes the bundled fallback match
     * the setting it stands behind.
     */
    override fun backAccessibilityButton(): String =
        Settings.requireString("SEMANTICS_connect_back_accessibility_button", R.string.SEMANTICS_connect_back_accessibility_button)

    /**
     * Declared as a non-null String, like every requireString lookup here, so callers need no null
     * check for this message.
     */
    override fun featureNotAvailableMessage(): String =
        Settings.requireString("SEMANTICS_connect_feature_not_available_message", R.string.SEMANTICS_connect_feature_not_available_message)

    /**
     * This method and the next three serve the exchange-success screen: one message and three
     * buttons. Each has its own key, so an event can reword one button and keep the bundled text
     * for the others.
     */
    override fun exchangeSuccessMessage(): String =
        Settings.requireString("SEMANTICS_connect_exchange_success_message", R.string.SEMANTICS_connect_exchange_success_message)

    override fun exchangeSuccessAllContactsButton(): String =
        Settings.requireString("SEMANTICS_connect_exchange_success_all_contacts_button", R.string.SEMANTICS_connect_exchange_success_all_contacts_button)

    override fun exchangeSuccessContactDetailsButton(): String =
        Settings.requireString("SEMANTICS_connect_exchange_success_contact_details_button", R.string.SEMANTICS_connect_exchange_success_contact_details_button)

    /**
     * Three screens label their scan-badge button with separate keys: this one,
     * magicBadgeScanBadgeButton and myContactsScanBadgeButton. The same action can therefore carry
     * different wording on each screen.
     */
    override fun exchangeSuccessScanBadgeButton(): String =
        Settings.requireString("SEMANTICS_connect_exchange_success_scan_badge_button", R.string.SEMANTICS_connect_exchange_success_scan_badge_button)

    override fun badgeScreenTitle(): String =
        Settings.requireString("SEMANTICS_connect_badge_screen_title", R.string.SEMANTICS_connect_badge_screen_title)

    /**
     * This content description, the brand view's and the QR code's are read out by accessibility
     * services rather than drawn, so changing their wording alters nothing on screen.
     */
    override fun magicBadgeAttendeeThumbnailContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_magic_badge_attendee_thumbnail_content_description", R.string.SEMANTICS_connect_magic_badge_attendee_thumbnail_content_description)

    override fun magicBadgeBrandViewContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_magic_badge_brand_view_content_description", R.string.SEMANTICS_connect_magic_badge_brand_view_content_description)

    /**
     * This is the one text with no bundled resource. getString receives "" as its default, and the
     * elvis turns any null it returns into "" as well. So this method never returns null, and
     * callers get "" when the event sets no video URL.
     */
    override fun magicBadgeBrandViewBackgroundVideoUrl(): String =
        Settings.getString("SEMANTICS_connect_magic_badge_brand_view_background_video_url", "") ?: ""

    override fun magicBadgeQrCodeContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_magic_badge_qr_code_content_description", R.string.SEMANTICS_connect_magic_badge_qr_code_content_description)

    override fun magicBadgeScanBadgeButton(): String =
        Settings.requireString("SEMANTICS_connect_magic_badge_scan_badge_button", R.string.SEMANTICS_connect_magic_badge_scan_badge_button)

    /**
     * The own-card and contacts-list titles are separate keys, so one can change without the
     * other.
     */
    override fun myContactScreenTitle(): String =
        Settings.requireString("SEMANTICS_connect_my_contact_screen_title", R.string.SEMANTICS_connect_my_contact_screen_title)

    override fun myContactsListScreenTitle(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_list_screen_title", R.string.SEMANTICS_connect_my_contacts_list_screen_title)

    /**
     * These are the tab labels for the full and pending lists. The two empty texts that follow
     * pair with them in the same order: the first for the full list, the second for the pending
     * one.
     */
    override fun myContactsAllContactsTabText(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_all_contacts_tab_text", R.string.SEMANTICS_connect_my_contacts_all_contacts_tab_text)

    override fun myContactsPendingContactsTabText(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_pending_contacts_tab_text", R.string.SEMANTICS_connect_my_contacts_pending_contacts_tab_text)

    override fun myContactsEmptyText(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_empty_text", R.string.SEMANTICS_connect_my_contacts_empty_text)

    override fun myContactsPendingEmptyText(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_pending_empty_text", R.string.SEMANTICS_connect_my_contacts_pending_empty_text)

    /**
     * Subtitle of the list row that stands for the attendee themself rather than for a contact.
     */
    override fun myContactsOwnContactItemSubtitle(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_own_contact_item_subtitle", R.string.SEMANTICS_connect_my_contacts_own_contact_item_subtitle)

    override fun myContactsScanBadgeButton(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_scan_badge_button", R.string.SEMANTICS_connect_my_contacts_scan_badge_button)

    override fun myContactsDisplayBadgeButton(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_display_badge_button", R.string.SEMANTICS_connect_my_contacts_display_badge_button)

    /**
     * Accept and decline on a pending request use distinct keys. With neither set, each falls back
     * to its own resource, never to a shared one.
     */
    override fun myContactsPendingRequestAcceptButton(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_pending_request_accept_button", R.string.SEMANTICS_connect_my_contacts_pending_request_accept_button)

    override fun myContactsPendingRequestDeclineButton(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_pending_request_decline_button", R.string.SEMANTICS_connect_my_contacts_pending_request_decline_button)

    /**
     * The preconfiguration button and its accompanying text are separate keys, so overriding one
     * leaves the other at its bundled value.
     */
    override fun myContactsPreconfigurationButton(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_preconfiguration_button", R.string.SEMANTICS_connect_my_contacts_preconfiguration_button)

    override fun myContactsPreconfigurationText(): String =
        Settings.requireString("SEMANTICS_connect_my_contacts_preconfiguration_text", R.string.SEMANTICS_connect_my_contacts_preconfiguration_text)

    /**
     * The scanner texts run from this title down to scannerDisplayBadgeButton.
     */
    override fun scannerTitle(): String =
        Settings.requireString("SEMANTICS_connect_scanner_title", R.string.SEMANTICS_connect_scanner_title)

    /**
     * This method and the next two become the title, action and cancel texts of CommonSemantics'
     * camera permission alert, which MissingPermissionsAlertDialog shows. They are read once per
     * CommonScreenState, so a change here reaches the alert only through a new state.
     */
    override fun scannerPermissionAlertTitle(): String =
        Settings.requireString("SEMANTICS_connect_scanner_permission_alert_title", R.string.SEMANTICS_connect_scanner_permission_alert_title)

    override fun scannerPermissionAlertActionText(): String =
        Settings.requireString("SEMANTICS_connect_scanner_permission_alert_action_text", R.string.SEMANTICS_connect_scanner_permission_alert_action_text)

    /**
     * Unlike its two siblings, this key and resource lack the alert_ part
     * (permission_cancel_action_text). The setting must be stored under exactly that name to
     * change the cancel label.
     */
    override fun scannerPermissionCancelActionText(): String =
        Settings.requireString("SEMANTICS_connect_scanner_permission_cancel_action_text", R.string.SEMANTICS_connect_scanner_permission_cancel_action_text)

    /**
     * Each scan outcome has its own message key: QR validation failure, already approved, pending
     * approval, success and a general error. One outcome can be reworded without touching the
     * others.
     */
    override fun scannerQrValidationErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_scanner_qr_validation_error_message", R.string.SEMANTICS_connect_scanner_qr_validation_error_message)

    override fun scannerAlreadyApprovedMessage(): String =
        Settings.requireString("SEMANTICS_connect_scanner_already_approved_message", R.string.SEMANTICS_connect_scanner_already_approved_message)

    override fun scannerPendingApprovalMessage(): String =
        Settings.requireString("SEMANTICS_connect_scanner_pending_approval_message", R.string.SEMANTICS_connect_scanner_pending_approval_message)

    override fun scannerSuccessMessage(): String =
        Settings.requireString("SEMANTICS_connect_scanner_success_message", R.string.SEMANTICS_connect_scanner_success_message)

    override fun scannerErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_scanner_error_message", R.string.SEMANTICS_connect_scanner_error_message)

    /**
     * The two scanner buttons, view details and display badge, follow the messages. The
     * display-badge wording has a separate key on the contacts list as well.
     */
    override fun scannerViewDetailsButton(): String =
        Settings.requireString("SEMANTICS_connect_scanner_view_details_button", R.string.SEMANTICS_connect_scanner_view_details_button)

    override fun scannerDisplayBadgeButton(): String =
        Settings.requireString("SEMANTICS_connect_scanner_display_badge_button", R.string.SEMANTICS_connect_scanner_display_badge_button)

    /**
     * Title of the contacts screen, kept separate from myContactsListScreenTitle.
     */
    override fun contactsScreenTitle(): String =
        Settings.requireString("SEMANTICS_connect_contacts_screen_title", R.string.SEMANTICS_connect_contacts_screen_title)

    override fun contactFormScreenTitle(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_screen_title", R.string.SEMANTICS_connect_contact_form_screen_title)

    /**
     * The banner, the image prompt and the image's content description come first among the
     * contact form texts, followed by the error icon's description.
     */
    override fun contactFormBannerText(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_banner_text", R.string.SEMANTICS_connect_contact_form_banner_text)

    override fun contactFormImageText(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_image_text", R.string.SEMANTICS_connect_contact_form_image_text)

    override fun contactFormImageContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_image_content_description", R.string.SEMANTICS_connect_contact_form_image_content_description)

    override fun contactFormErrorIconContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_error_icon_content_description", R.string.SEMANTICS_connect_contact_form_error_icon_content_description)

    /**
     * The save label, the required-field marker and the form-wide invalid message come before the
     * per-field labels.
     */
    override fun contactFormSaveButtonText(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_save_button_text", R.string.SEMANTICS_connect_contact_form_save_button_text)

    override fun contactFormRequiredLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_required_label", R.string.SEMANTICS_connect_contact_form_required_label)

    override fun contactFormInvalidMessage(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_invalid_message", R.string.SEMANTICS_connect_contact_form_invalid_message)

    /**
     * Name, email, phone and LinkedIn each pair a label with an error message; first and last name
     * share one name error. Title, company and pronouns have a label only, while bio and LinkedIn
     * also carry a placeholder.
     */
    override fun contactFormTitleLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_title_label", R.string.SEMANTICS_connect_contact_form_title_label)

    override fun contactFormFirstNameLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_first_name_label", R.string.SEMANTICS_connect_contact_form_first_name_label)

    override fun contactFormLastNameLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_last_name_label", R.string.SEMANTICS_connect_contact_form_last_name_label)

    override fun contactFormNameErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_name_error_message", R.string.SEMANTICS_connect_contact_form_name_error_message)

    override fun contactFormEmailLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_email_label", R.string.SEMANTICS_connect_contact_form_email_label)

    override fun contactFormEmailErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_email_error_message", R.string.SEMANTICS_connect_contact_form_email_error_message)

    override fun contactFormPhoneLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_phone_label", R.string.SEMANTICS_connect_contact_form_phone_label)

    override fun contactFormPhoneErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_phone_error_message", R.string.SEMANTICS_connect_contact_form_phone_error_message)

    override fun contactFormCompanyLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_company_label", R.string.SEMANTICS_connect_contact_form_company_label)

    override fun contactFormPronounsLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_pronouns_label", R.string.SEMANTICS_connect_contact_form_pronouns_label)

    override fun contactFormBioLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_bio_label", R.string.SEMANTICS_connect_contact_form_bio_label)

    override fun contactFormBioPlaceholder(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_bio_placeholder", R.string.SEMANTICS_connect_contact_form_bio_placeholder)

    override fun contactFormLinkedinLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_linkedin_label", R.string.SEMANTICS_connect_contact_form_linkedin_label)

    override fun contactFormLinkedinPlaceholder(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_linkedin_placeholder", R.string.SEMANTICS_connect_contact_form_linkedin_placeholder)

    override fun contactFormLinkedinErrorMessage(): String =
        Settings.requireString("SEMANTICS_connect_contact_form_linkedin_error_message", R.string.SEMANTICS_connect_contact_form_linkedin_error_message)

    /**
     * Section labels of the contact card (contact info, position and company, and bio), each read
     * on its own.
     */
    override fun contactInfoLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_info_label", R.string.SEMANTICS_connect_contact_info_label)

    override fun contactInfoPositionCompanyLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_info_position_company_label", R.string.SEMANTICS_connect_contact_info_position_company_label)

    override fun contactInfoBioLabel(): String =
        Settings.requireString("SEMANTICS_connect_contact_info_bio_label", R.string.SEMANTICS_connect_contact_info_bio_label)

    /**
     * Button labels on the contact card for adding to the device and for editing.
     */
    override fun contactAddToDeviceButton(): String =
        Settings.requireString("SEMANTICS_connect_contact_add_to_device_button", R.string.SEMANTICS_connect_contact_add_to_device_button)

    override fun contactEditButton(): String =
        Settings.requireString("SEMANTICS_connect_contact_edit_button", R.string.SEMANTICS_connect_contact_edit_button)

    /**
     * The removal texts run from the overflow menu's content description, through its remove item,
     * to the dialog's title, text, confirm and dismiss labels, each under its own key.
     */
    override fun contactOverflowMenuContentDescription(): String =
        Settings.requireString("SEMANTICS_connect_contact_overflow_menu_content_description", R.string.SEMANTICS_connect_contact_overflow_menu_content_description)

    override fun contactRemoveMenuItem(): String =
        Settings.requireString("SEMANTICS_connect_contact_remove_menu_item", R.string.SEMANTICS_connect_contact_remove_menu_item)

    override fun contactRemoveDialogTitle(): String =
        Settings.requireString("SEMANTICS_connect_contact_remove_dialog_title", R.string.SEMANTICS_connect_contact_remove_dialog_title)

    override fun contactRemoveDialogText(): String =
        Settings.requireString("SEMANTICS_connect_contact_remove_dialog_text", R.string.SEMANTICS_connect_contact_remove_dialog_text)

    override fun contactRemoveDialogConfirmButtonText(): String =
        Settings.requireString("SEMANTICS_connect_contact_remove_dialog_confirm_button_text", R.string.SEMANTICS_connect_contact_remove_dialog_confirm_button_text)

    /**
     * A new text needs a member on the ConnectSemantics interface, or its override will not
     * compile. It also needs an R.string entry of the same name, since a missing resource id fails
     * to compile as well.
     */
    override fun contactRemoveDialogDismissButtonText(): String =
        Settings.requireString("SEMANTICS_connect_contact_remove_dialog_dismiss_button_text", R.string.SEMANTICS_connect_contact_remove_dialog_dismiss_button_text)
}
