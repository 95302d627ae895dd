/*
 * Declares what the login screen reads to style itself; Int results are colour ints, and a null
 * image or video means there is none to show.
 */
package com.pritelor.auth.view.theme

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import com.pritelor.auth.domain.model.LoginV2SupportLink
import com.pritelor.ui.theming.view.ImageTheme

/**
 * The look of the login screen: colours, texts, header logo, background, help links and sponsors.
 */
interface LoginScreenTheme {
    fun headerText(): String
    fun headerTextColor(): Int
    fun headerLogo(): ImageTheme?
    fun inputTextColor(): Int
    fun inputHintTextColor(): Int
    fun emailInputHintText(): String
    fun usernameInputHintText(): String
    fun passwordInputHintText(): String
    fun buttonColor(): Int
    fun buttonTextColor(): Int
    fun loginWithMagicLinkButtonText(): String
    fun loginWithPasswordButtonText(): String
    fun switchToPasswordButtonText(): String
    /**
     * The direction the background gradient runs from its start colour to its end colour.
     */
    fun backgroundGradientAngle(): GradientDrawable.Orientation
    fun backgroundGradientStartColor(): Int
    fun backgroundGradientEndColor(): Int
    fun backgroundVideo(): Uri?
    fun backgroundImage(): ImageTheme?
    fun supportingLinks(): List<LoginV2SupportLink>
    fun sponsorHeaderText(): String
    fun sponsorHeaderTextColor(): Int
    fun sponsorLogos(): SponsorLogos

    /** Up to three sponsor logos, in order. */
    data class SponsorLogos(val logos: List<ImageTheme>) {
        /**
         * getOrNull gives null when the list is shorter, so with two logos thirdSponsorLogo is
         * null; entries past the third stay in logos but have no getter.
         */
        val firstSponsorLogo get() = logos.getOrNull(0)
        val secondSponsorLogo get() = logos.getOrNull(1)
        val thirdSponsorLogo get() = logos.getOrNull(2)

        fun isEmpty() = logos.isEmpty()
    }
}
