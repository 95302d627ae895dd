/*
 * Re-authenticates a session by replaying saved external credentials through ProxyAttendeeApi and
 * reports the outcome to an optional OnFinishListener. The credentials live in a SecureStorage
 * preference scoped by event code, and a rejected login wipes them.
 */
package com.pritelor.proxy.auth

import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.RefreshService

open class ProxyRefreshService(private val attendeeApi: ProxyAttendeeApi) :
    RefreshService(attendeeApi) {

    /**
     * Overrides the base getter with the narrower ProxyAttendeeApi type, so callers get the proxy
     * API without a cast.
     */
    override fun getAttendeeApi(): ProxyAttendeeApi {
        return attendeeApi
    }

    // Logs in again with the stored external credentials; they are cleared if the login is rejected.
    override fun refresh(onFinishListener: OnFinishListener?) {
        val appInfo =
            Product.getInstance().getAppComponent(AppInfoProvider::class.java).getAppInfo()
        val component = Product.getInstance().getAppComponent(SecureStorage::class.java)
        // The preference store is chosen by the app's event code, falling back to the pid string
        // resource when that code is null.
        val preference = component.getPreference(
            appInfo.eventCode ?: Controller.getContext().getString(R.string.pid)
        )
        val username = preference.get("external_username", "")
        val password = preference.get("external_password", "")
        // Missing credentials end the refresh with false and make no network call.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
            onFinishListener?.onFinish(false)
            return
        }

        val context = Controller.getContext()
        attendeeApi.doLogin(context, username, password) { success ->
            if (success == false) {
                preference.remove("external_username")
                preference.remove("external_password")
            }
            onFinishListener?.onFinish(success)
        }
    }
}
