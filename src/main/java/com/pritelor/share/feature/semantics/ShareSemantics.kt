package com.pritelor.share.feature.semantics

import com.pritelor.share.R
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

/**
 * Texts of a share: the SEMANTICS_share_* setting, else the bundled string.
 */
open class ShareSemantics {

    /** The text sent beside the shared card: title, event (or app) and link. */
    open fun shareMessageBody(title: String, reference: String, link: String): String =
        String.format(Settings.requireString("SEMANTICS_share_message_body", R.string.share_message_body), title, reference, link)

    /** The line under the card's title naming the app; empty without an app name. */
    open fun shareSubtitle(appName: String?): String =
        if (appName.isNullOrEmpty()) ""
        else String.format(Settings.requireString("SEMANTICS_share_subtitle", R.string.share_subtitle), appName)

    /** The preview's share button. */
    open fun shareButtonText(): String =
        Settings.getString("SEMANTICS_share_button_text") ?: Controller.getContext().getString(R.string.share_button_text)
}
