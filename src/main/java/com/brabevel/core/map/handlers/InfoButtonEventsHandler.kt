/*
 * Opens an info web page when the map widget's info button is clicked. It needs an initialized
 * Pointr instance, a user interface configuration and a non-blank info page URL. If any of these
 * is missing, it logs an error and returns without showing anything. Otherwise it appends app,
 * locale, support, legal, theme colour and platform values to the URL as query parameters and
 * passes the result to the widget.
 */
package com.brabevel.core.map.handlers

import android.net.Uri
import android.widget.ImageView
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.extensions.colorIntToHslString

open class InfoButtonEventsHandler : InfoButtonEventsListener {
    override fun onInfoButtonClicked(mapWidget: PTRMapWidgetFragment, infoButton: ImageView) {
        val pointr = Pointr.getPointr()
        if (pointr == null) {
            Plog.e("Pointr is not initialized")
            return
        }

        val configurationManager = pointr.configurationManager
        val uiConfig = configurationManager?.globalConfiguration?.userInterfaceConfiguration
        if (uiConfig == null) {
            Plog.e("User interface configuration is not provided")
            return
        }
        // A null or blank URL is treated as not provided and the handler
        // stops.
        val infoPageUrl = uiConfig.infoPageUrl?.takeIf { it.isNotBlank() }
        if (infoPageUrl == null) {
            Plog.e("Info page URL is not provided")
            return
        }

        val currentUserSession = pointr.userManager?.currentUserSession
        // Without a session or a preferred locale, the lang parameter is sent empty rather than
        // dropped.
        val langCode = currentUserSession?.preferredLocale?.toString() ?: ""
        val theme = PTRMapWidgetFragment.theme
        // buildUpon keeps the configured URL's existing query parameters and adds these after
        // them.
        val uri = Uri.parse(infoPageUrl).buildUpon()
            .appendQueryParameter("clientName", mapWidget.appTitle)
            .appendQueryParameter("lang", langCode)
            .appendQueryParameter("supportEmail", uiConfig.supportEmail)
            .appendQueryParameter("logoUrl", uiConfig.appLogoUrl)
            .appendQueryParameter("v", "8.17.0")
            .appendQueryParameter("termsAndConditionsUrl", uiConfig.termsAndConditionsUrl)
            .appendQueryParameter("privacyPolicyUrl", uiConfig.privacyPolicyUrl)
            .appendQueryParameter("theme800", colorIntToHslString(theme.themeColor.v800))
            .appendQueryParameter("theme500", colorIntToHslString(theme.themeColor.v500))
            .appendQueryParameter("foreground100", colorIntToHslString(theme.foregroundColor.v100))
            .appendQueryParameter("foreground500", colorIntToHslString(theme.foregroundColor.v500))
            .appendQueryParameter("foreground700", colorIntToHslString(theme.foregroundColor.v700))
            .appendQueryParameter("mode", "default")
            .appendQueryParameter("platform", "android")
            .build()

        // Hands the finished URI to the widget to display.
        mapWidget.showWebPage(uri)
    }
}
