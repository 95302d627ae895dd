/*
 * Shows a modal alert on the given activity for an event-selection result and reports back through
 * one optional click listener. showEventSelectionErrorAlert picks the title and text for each
 * result case and passes them to one of two private builders: an upgrade prompt or a plain OK
 * alert. Each builder keeps a local handled flag so the listener fires once, whether the user taps
 * a button or the dialog is dismissed another way. The class and its entry method are open, so
 * subclasses can override how results map to alerts.
 */
package com.pritelor.multievent.view

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.pritelor.config.SEMANTICS
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.multievent.MEGComponent
import com.pritelor.multievent.domain.EventSelectionResult
import com.google.android.gms.common.util.Strings
import com.selbero.azimov.R
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util

open class MEGEventSelectedErrorAlerts(
    private val activity: FragmentActivity
) {

    open fun showEventSelectionErrorAlert(
        result: EventSelectionResult?,
        listener: DialogInterface.OnClickListener?
    ) {
        // A null result, or any case not listed below, gets the generic error text.
        when (result) {
            EventSelectionResult.ErrorAppUpgradeRequired -> showAppUpgradePrompt(listener)
            EventSelectionResult.ErrorPastEvent -> showLoadEventError(
                SEMANTICS.pidPickerPastEventDialogTitle(),
                SEMANTICS.pidPickerPastEventDialogText(),
                listener,
            )
            EventSelectionResult.ErrorUpcomingEvent -> showLoadEventError(
                SEMANTICS.pidPickerUpcomingEventDialogTitle(),
                SEMANTICS.pidPickerUpcomingEventDialogText(),
                listener
            )
            EventSelectionResult.ErrorInvalidEvent -> {
                var message = SEMANTICS.invalidEventText()
                // Without an internet connection, the connectivity text replaces the invalid-event
                // text.
                if (!NetworkUtil.isInternetConnected()) {
                    message = SEMANTICS.internetConnectionRequiredText()
                }
                showLoadEventError("", message, listener)
            }
            else -> showLoadEventError("", SEMANTICS.genericErrorText(), listener)
        }
    }

    private fun showAppUpgradePrompt(okListener: DialogInterface.OnClickListener?) {
        val product = Product.getInstance()
        val semantics = product.getAppComponent(MEGComponent::class.java).semantics
        var handled = false
        val builder = AlertDialog.Builder(activity)
            .setTitle(semantics.appUpgradeTitle())
            .setMessage(semantics.appUpgradeMessage())
            .setNeutralButton(semantics.appUpgradeDismiss()) { d, which ->
                handled = true
                okListener?.onClick(d, which)
            }
            .setOnDismissListener { if (!handled) okListener?.onClick(null, 0) }

        val appInfo = product.getAppComponent(AppInfoProvider::class.java).getAppInfo()
        val url = appInfo.playStoreUpgradeUrl
        // The store button is added only when the upgrade URL contains non-whitespace text.
        // Otherwise the dismiss button is the only button.
        if (!Strings.isEmptyOrWhitespace(url)) {
            builder.setPositiveButton(semantics.appUpgradeOpenStore()) { d, which ->
                Util.browser_intent(activity.applicationContext, url)
                handled = true
                okListener?.onClick(d, which)
            }
        }
        builder.create().show()
    }

    private fun showLoadEventError(
        title: String,
        message: String,
        okListener: DialogInterface.OnClickListener?,
    ) {
        var handled = false
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { d, which ->
                handled = true
                okListener?.onClick(d, which)
            }
            .setOnDismissListener { if (!handled) okListener?.onClick(null, 0) }
            .create()
            .show()
    }
}
