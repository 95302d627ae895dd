/*
 * Supplies each text of the contact-me form, its alerts and the detail section through an
 * overridable method. Each method asks Settings.requireString for a SEMANTICS_contactme_ key with
 * a contactme_ string resource of matching name, read afresh on every call. The class and its
 * methods are open, so a subclass can replace single texts while the rest keep this lookup.
 */
package com.pritelor.contactme.config

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Texts of the contact-me form and section: the SEMANTICS_contactme_* setting, else the bundled string.
 */
open class ContactMeSemantics {

    /**
     * Unlike the SEMANTICS getters in config, the resource id drops the SEMANTICS_ prefix: key
     * SEMANTICS_contactme_description_header pairs with R.string.contactme_description_header.
     */
    open fun descriptionHeader(): String = Settings.requireString("SEMANTICS_contactme_description_header", R.string.contactme_description_header)
    open fun descriptionTextBoxHint(): String = Settings.requireString("SEMANTICS_contactme_description_text_box_hint", R.string.contactme_description_text_box_hint)
    /**
     * termsOfServiceUrlText reads its own _url_text key and resource; the URL itself comes from
     * ContactMeConfig.termsOfServiceUrl, not from here.
     */
    open fun termsOfServiceText(): String = Settings.requireString("SEMANTICS_contactme_terms_of_service_text", R.string.contactme_terms_of_service_text)
    open fun termsOfServiceUrlText(): String = Settings.requireString("SEMANTICS_contactme_terms_of_service_url_text", R.string.contactme_terms_of_service_url_text)
    open fun submitButtonText(): String = Settings.requireString("SEMANTICS_contactme_submit_button_text", R.string.contactme_submit_button_text)
    open fun successIndicatorText(): String = Settings.requireString("SEMANTICS_contactme_success_indicator_text", R.string.contactme_success_indicator_text)
    /**
     * The cancel alert has four keys (title, message and two button texts), each with its own
     * resource, so overriding one leaves the other three bundled.
     */
    open fun cancelAlertTitle(): String = Settings.requireString("SEMANTICS_contactme_cancel_alert_title", R.string.contactme_cancel_alert_title)
    open fun cancelAlertMessage(): String = Settings.requireString("SEMANTICS_contactme_cancel_alert_message", R.string.contactme_cancel_alert_message)
    open fun cancelAlertButtonCancel(): String = Settings.requireString("SEMANTICS_contactme_cancel_alert_button_cancel", R.string.contactme_cancel_alert_button_cancel)
    open fun cancelAlertButtonDeleteDraft(): String = Settings.requireString("SEMANTICS_contactme_cancel_alert_button_delete_draft", R.string.contactme_cancel_alert_button_delete_draft)
    open fun errorAlertTitle(): String = Settings.requireString("SEMANTICS_contactme_error_alert_title", R.string.contactme_error_alert_title)
    open fun errorAlertMessage(): String = Settings.requireString("SEMANTICS_contactme_error_alert_message", R.string.contactme_error_alert_message)
    open fun errorAlertButton(): String = Settings.requireString("SEMANTICS_contactme_error_alert_button", R.string.contactme_error_alert_button)
    /**
     * The no-connectivity alert mirrors the error alert: title, message and button as three
     * independent keys.
     */
    open fun noConnectivityAlertTitle(): String = Settings.requireString("SEMANTICS_contactme_no_connectivity_alert_title", R.string.contactme_no_connectivity_alert_title)
    open fun noConnectivityAlertMessage(): String = Settings.requireString("SEMANTICS_contactme_no_connectivity_alert_message", R.string.contactme_no_connectivity_alert_message)
    open fun noConnectivityAlertButton(): String = Settings.requireString("SEMANTICS_contactme_no_connectivity_alert_button", R.string.contactme_no_connectivity_alert_button)
    /**
     * requestContactMeText and contactMeRequestedText are distinct keys; the second has contact_me
     * twice, as SEMANTICS_contactme_contact_me_requested_text.
     */
    open fun requestContactMeText(): String = Settings.requireString("SEMANTICS_contactme_request_contact_me_text", R.string.contactme_request_contact_me_text)
    open fun contactMeRequestedText(): String = Settings.requireString("SEMANTICS_contactme_contact_me_requested_text", R.string.contactme_contact_me_requested_text)
    open fun contactMeViewTitleText(): String = Settings.requireString("SEMANTICS_contactme_contact_me_view_title_text", R.string.contactme_contact_me_view_title_text)
}
