package com.pritelor.proxy.auth

import android.content.Context
import com.pritelor.config.AUTH
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpMessageHandler
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.services.AttendeeApiWithExternalAuth
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ProxyAttendeeApi constructor(
    val authService: AuthService = ProxyAuthService(),
    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job()),
    val proxyHelper: ProxyHelper = ProxyHelper(),
    val proxyHttpMessageHandler: ProxyHttpMessageHandler = ProxyHttpMessageHandler(),
) : AttendeeApiWithExternalAuth() {

    private val LOGIN_QUEUE = ArrayList<Job>()
    private val refreshServiceLazy = lazy { ProxyRefreshService(this) }
    val appInfo: AppInfo = Product.getInstance().getAppComponent(AppInfoProvider::class.java).getAppInfo()

    val securePrefs: Preference = Product.getInstance()
        .getAppComponent(SecureStorage::class.java)
        .getPreference(appInfo.eventCode ?: Controller.getContext().getString(R.string.pid))

    override val refreshService: ProxyRefreshService get() {
        return refreshServiceLazy.value
    }

    override fun getSsoPrefix(): String {
        return AUTH.ssoPrefix() ?: ""
    }

    override fun doLoginWithExternalAuth(
        context: Context,
        username: String,
        password: String,
        onFinishListener: OnLoginWithExternalAuthFinishListener,
    ) {
        // Each login runs on coroutineScope and its Job is kept in LOGIN_QUEUE so logout can
        // cancel it; finished jobs are never removed from the list.
        LOGIN_QUEUE.add(coroutineScope.launch {
            // Only MissingClusterGroupException and ProxyHttpErrorException are turned into a
            // failed response here; any other exception ends the coroutine without notifying the
            // listener.
            val response = try {
                authService.login(username, password)
            } catch (e: MissingClusterGroupException) {
                proxyHelper.displayMissingClusterErrorMsg()
                AuthService.LoginResponse(
                    success = false,
                    userId = "",
                    userToken = ""
                )
            } catch (e: ProxyHttpErrorException) {
                // The error is shown through the message handler before the listener hears about
                // the failure.
                proxyHttpMessageHandler.handleResponse(
                    e.requestUrl,
                    e.errorCode,
                    e.writeMethod,
                    e.fallbackErrorMessage
                )
                AuthService.LoginResponse(
                    success = false,
                    userId = "",
                    userToken = ""
                )
            }
            // The listener is notified on the main thread, as a child of this job, so cancelling
            // the login job also drops a pending notification.
            launch(Dispatchers.Main) {
                notifyLoginFinished(onFinishListener, response)
            }
        })
    }


    /**
     * Emits exactly one value, true only when doLogin reports true, and then completes.
     */
    override fun authenticate(username: String, password: String): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            val context = Controller.getContext()
            doLogin(context, username, password) { b: Boolean? ->
                if (b == true) { // save credentials
                    securePrefs.put("external_username", username)
                    securePrefs.put("external_password", password)
                }
                emitter.onNext(b == true)
                emitter.onComplete()
                // The inherited onFinishListener is called after the emitter completes and
                // receives the raw value, which may be null.
                if (onFinishListener != null) {
                    onFinishListener.onFinish(b)
                }
            }
        }
    }


    /**
     * On failure the listener is called only when triggerListenerAtAutoLoginFailure is set;
     * otherwise it is never called.
     */
    override fun autoLogin(listener: OnFinishListener?, triggerListenerAtAutoLoginFailure: Boolean) {
        refreshService.synchronizedRefresh { aBoolean: Boolean? ->
            if (aBoolean == true) {
                listener?.onFinish(true)
            } else if (triggerListenerAtAutoLoginFailure) {
                listener?.onFinish(false)
            }
        }
    }

    /**
     * Cancelling a job that has already finished has no effect, so every job in LOGIN_QUEUE can be
     * cancelled without checking its state.
     */
    override fun logout() {
        super.logout()
        // we are cancelling here all the jobs in the queue.
        for (job in LOGIN_QUEUE) {
            job.cancel(CancellationException("Logout was called."))
        }
    }
}
