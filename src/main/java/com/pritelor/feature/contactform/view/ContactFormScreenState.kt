/*
 * Resolves the contact form's colours and texts once from the Connect theme and semantics. It also
 * records each field's last reported focus status. The screen writes focus through onFocusChange
 * and reads it from focusMap. A composable remember wrapper keeps a single instance for the
 * composition.
 */
package com.pritelor.feature.contactform.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pritelor.feature.common.CommonScreenState
import com.pritelor.feature.common.ConnectSemantics
import com.pritelor.feature.contactform.model.FormField
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor
import java.util.LinkedHashMap

/**
 * The contact form screen's state holder: its colours and texts resolved once from the theme and
 * semantics, and each field's last reported focus (with the requester that focuses it again).
 */
class ContactFormScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) : CommonScreenState(theme, semantics) {

    /**
     * Each colour string is parsed once, when the state is built.
     */
    val contactFormTheming = ContactFormTheming(
        bannerColor = Color.parseIntColor(theme.contactFormBannerColor),
        bannerTextColor = Color.parseIntColor(theme.contactFormBannerTextColor),
        fieldBorderColor = Color.parseIntColor(theme.contactFormFieldBorderColor),
        fieldErrorColor = Color.parseIntColor(theme.contactFormFieldErrorColor),
    )

    /**
     * Every form text is read from semantics once, when the state is built, so later semantics
     * changes need a new state.
     */
    val contactFormSemantics = ContactFormSemantics(
        imageContentDescription = semantics.contactFormImageContentDescription(),
        imageText = semantics.contactFormImageText(),
        bannerText = semantics.contactFormBannerText(),
        requiredLabel = semantics.contactFormRequiredLabel(),
        emailLabel = semantics.contactFormEmailLabel(),
        phoneLabel = semantics.contactFormPhoneLabel(),
        firstNameLabel = semantics.contactFormFirstNameLabel(),
        lastNameLabel = semantics.contactFormLastNameLabel(),
        pronounsLabel = semantics.contactFormPronounsLabel(),
        titleLabel = semantics.contactFormTitleLabel(),
        companyLabel = semantics.contactFormCompanyLabel(),
        bioLabel = semantics.contactFormBioLabel(),
        bioPlaceholder = semantics.contactFormBioPlaceholder(),
        linkedinLabel = semantics.contactFormLinkedinLabel(),
        linkedinPlaceholder = semantics.contactFormLinkedinPlaceholder(),
        emailErrorMessage = semantics.contactFormEmailErrorMessage(),
        phoneErrorMessage = semantics.contactFormPhoneErrorMessage(),
        nameErrorMessage = semantics.contactFormNameErrorMessage(),
        linkedinErrorMessage = semantics.contactFormLinkedinErrorMessage(),
        errorIconContentDescription = semantics.contactFormErrorIconContentDescription(),
        saveButtonText = semantics.contactFormSaveButtonText(),
        invalidMessage = semantics.contactFormInvalidMessage(),
    )

    /**
     * Starts empty, so a field appears only after its first focus report. Entries keep the order
     * of first insertion, not FormField order, and updating a field keeps its original position.
     * It is a plain map, so writes do not trigger recomposition.
     */
    val focusMap: LinkedHashMap<FormField, FocusStatus?> = linkedMapOf()

    /**
     * Overwrites any earlier status for the field.
     */
    fun onFocusChange(field: FormField, focusStatus: FocusStatus) {
        focusMap[field] = focusStatus
    }
}

/**
 * remember has no keys, so the first theme and semantics are kept for the life of the composition
 * and later arguments are ignored. The contact screen's wrapper, by contrast, is keyed on its
 * arguments.
 */
@Composable
fun rememberContactFormScreenState(theme: ConnectTheme, semantics: ConnectSemantics): ContactFormScreenState =
    remember { ContactFormScreenState(theme = theme, semantics = semantics) }
