package com.pritelor.feature.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.ui.graphics.Color
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.pritelor.feature.theme.ConnectTheme
import com.pritelor.model.ContactDetails
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * What every Connect screen's state shares: the buttons' colours and the permission alert's texts
 * resolved from the theme and semantics once, and the ways out of a screen (a Nav, or a new
 * contact on the device).
 */
open class CommonScreenState(
    theme: ConnectTheme,
    semantics: ConnectSemantics
) {
    val commonTheming = CommonTheming(
        buttonDarkTextColor = Color.parseIntColor(theme.buttonDarkTextColor),
        buttonDarkBackgroundColor = Color.parseIntColor(theme.buttonDarkBackgroundColor),
        buttonDarkBorderColor = Color.parseIntColor(theme.buttonDarkBorderColor),
        buttonLightTextColor = Color.parseIntColor(theme.buttonLightTextColor),
        buttonLightBackgroundColor = Color.parseIntColor(theme.buttonLightBackgroundColor),
        buttonLightBorderColor = Color.parseIntColor(theme.buttonLightBorderColor),
        buttonSetBorderColor = Color.parseIntColor(theme.buttonSetBorderColor),
        buttonSetBackgroundColor = Color.parseIntColor(theme.buttonSetBackgroundColor),
        genericTextColor = Color.parseIntColor(theme.genericTextColor)
    )

    val commonSemantics = CommonSemantics(
        cameraPermissionAlertTitle = semantics.scannerPermissionAlertTitle(),
        cameraPermissionAlertActionText = semantics.scannerPermissionAlertActionText(),
        cameraPermissionAlertCancelText = semantics.scannerPermissionCancelActionText()
    )

    /** Opens [nav] in the app's navigation. */
    fun onNavigate(nav: Nav) = ReplaceInfoUtil.post(nav)

    /** Opens [nav] and closes [activity], so back does not return to this screen. */
    fun onNavigateAndFinish(nav: Nav, activity: Activity) {
        ReplaceInfoUtil.post(nav)
        activity.finish()
    }

    /** Hands the contact to the device's contacts app as a new contact. */
    fun launchContactIntent(contactDetails: ContactDetails, context: Context) {
        val intent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(ContactsContract.Intents.Insert.NAME, "${contactDetails.firstName} ${contactDetails.lastName}".trim())
            putExtra(ContactsContract.Intents.Insert.EMAIL, contactDetails.email)
            putExtra(ContactsContract.Intents.Insert.PHONE, contactDetails.phone)
            putExtra(ContactsContract.Intents.Insert.COMPANY, contactDetails.company)
            putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contactDetails.title)
            putExtra(ContactsContract.Intents.Insert.NOTES, contactDetails.bio)
        }
        context.startActivity(intent)
    }
}
