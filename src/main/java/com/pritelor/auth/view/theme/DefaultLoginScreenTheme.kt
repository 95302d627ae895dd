/*
 * Answers every LoginScreenTheme getter by looking up a named entry in the ViewTheme on each call,
 * with nothing cached. Colours and texts go through the color and text helpers, which return the
 * theme value when present and otherwise the app resource named beside the key. Images and the
 * background video have no resource fallback. The two list getters walk JSON arrays from
 * theme.list and turn each object entry into a support link or an ImageTheme.
 */
package com.pritelor.auth.view.theme

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import androidx.core.content.ContextCompat
import com.pritelor.auth.domain.model.LoginV2SupportLink
import com.pritelor.auth.view.theme.LoginScreenTheme.SponsorLogos
import com.pritelor.ui.theming.view.ImageTheme
import com.pritelor.ui.theming.view.ViewTheme
import com.selbero.azimov.R

/**
 * The login's look from the event's "loginscreen" theme; what it does not set comes from the app's
 * resources. Links are {"label", "url"} objects, sponsors image objects, the gradient angle a
 * multiple of 45 degrees.
 */
class DefaultLoginScreenTheme(private val context: Context, private val theme: ViewTheme) : LoginScreenTheme {

    /**
     * Returns the theme's colour int when theme.color gives one; only a null result falls back to
     * resolving the resource colour through the context.
     */
    private fun color(name: String, default: Int) = theme.color(name) ?: ContextCompat.getColor(context, default)

    /**
     * Same order as color: the theme text wins, and only a null from theme.text loads the string
     * resource.
     */
    private fun text(name: String, default: Int) = theme.text(name) ?: context.getString(default)

    override fun headerText() = text("header_text", R.string.login_v2_header_text)
    override fun headerTextColor() = color("header_text_color", R.color.login_v2_text)
    override fun headerLogo() = theme.image("header_logo")
    override fun inputTextColor() = color("input_text_color", R.color.login_v2_text)
    override fun inputHintTextColor() = color("input_hint_text_color", R.color.login_v2_hint)
    override fun emailInputHintText() = text("email_input_hint_text", R.string.login_v2_email_hint)
    override fun usernameInputHintText() = text("username_input_hint_text", R.string.login_username)
    override fun passwordInputHintText() = text("password_input_hint_text", R.string.login_password)
    override fun buttonColor() = color("button_color", R.color.login_v2_button)
    override fun buttonTextColor() = color("button_text_color", R.color.login_v2_button_text)
    override fun loginWithMagicLinkButtonText() = text("magic_link_button_text", R.string.login_v2_magic_link_button)
    override fun loginWithPasswordButtonText() = text("password_button_text", R.string.login)
    override fun switchToPasswordButtonText() = text("switch_to_password_button_text", R.string.login_v2_switch_to_password)

    override fun backgroundGradientAngle(): GradientDrawable.Orientation =
        when ((theme.text("background_gradient_angle")?.toIntOrNull() ?: 270).mod(360)) {
            0 -> GradientDrawable.Orientation.LEFT_RIGHT
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            315 -> GradientDrawable.Orientation.TL_BR
            else -> GradientDrawable.Orientation.TOP_BOTTOM
        }

    override fun backgroundGradientStartColor() = color("background_gradient_start_color", R.color.login_v2_background_start)
    override fun backgroundGradientEndColor() = color("background_gradient_end_color", R.color.login_v2_background_end)
    /**
     * Null only when the entry is absent; any text present is parsed as given.
     */
    override fun backgroundVideo(): Uri? = theme.text("background_video")?.let { Uri.parse(it) }
    override fun backgroundImage() = theme.image("background_image")

    override fun supportingLinks(): List<LoginV2SupportLink> {
        val links = theme.list("supporting_links")
        // Entries that are not JSON objects are skipped; an empty or missing label becomes null,
        // while url is passed on exactly as optString returns it.
        return (0 until links.length()).mapNotNull { i ->
            links.optJSONObject(i)?.let { LoginV2SupportLink(it.optString("label").takeIf { l -> l.isNotEmpty() }, it.optString("url")) }
        }
    }

    override fun sponsorHeaderText() = text("sponsor_header_text", R.string.login_v2_sponsor_header)
    override fun sponsorHeaderTextColor() = color("sponsor_header_text_color", R.color.login_v2_text)

    override fun sponsorLogos(): SponsorLogos {
        val logos = theme.list("sponsor_logos")
        // Keeps every object entry in array order, though SponsorLogos exposes only the first
        // three through its getters.
        return SponsorLogos((0 until logos.length()).mapNotNull { logos.optJSONObject(it)?.let { json -> ImageTheme.from(json) } })
    }
}
