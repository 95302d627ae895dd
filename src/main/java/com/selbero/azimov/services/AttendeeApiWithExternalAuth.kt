package com.selbero.azimov.services

import android.content.Context
import com.pritelor.proxy.auth.AuthService
import com.selbero.azimov.interfaces.OnFinishListener
import io.reactivex.rxjava3.core.Observable

/**
 * An attendee sign-in through an outside identity service (the customer proxy, an OAuth provider):
 * the service's user id and token are kept as the external account, and a [RefreshService] signs in
 * again when they run out.
 */
abstract class AttendeeApiWithExternalAuth : AttendeeApi() {

    /** Result of one sign-in at the outside service. */
    interface OnLoginWithExternalAuthFinishListener {
        fun onFinish(success: Boolean, userId: String, userToken: String)
    }

    /** The listener of the sign-in started through [authenticate]. */
    protected var onFinishListener: OnFinishListener? = null

    abstract val refreshService: RefreshService

    /** Prefix of the external user ids in the event backend's accounts. */
    open fun getSsoPrefix(): String = ""

    abstract fun doLoginWithExternalAuth(
        context: Context,
        username: String,
        password: String,
        onFinishListener: OnLoginWithExternalAuthFinishListener,
    )

    /** Signs in with [username] and [password] at the outside service. */
    open fun authenticate(username: String, password: String): Observable<Boolean> =
        Observable.create { emitter ->
            doLogin(com.selbero.azimov.Controller.getContext(), username, password) { success ->
                emitter.onNext(success == true)
                emitter.onComplete()
            }
        }

    /** Signs in again with the credentials kept from the last sign-in. */
    override fun authenticate(activity: androidx.fragment.app.FragmentActivity, listener: OnFinishListener) {
        onFinishListener = listener
        refreshService.synchronizedRefresh(listener)
    }

    /** The external token has an expiry time and it has passed. */
    override fun needsRefresh(): Boolean {
        val expires = Sync.get(Sync.PREF_EXTER_TOKEN_EXPIRES, 0L) as Long
        return expires > 0 && expires < System.currentTimeMillis()
    }

    /**
     * Signs in at the outside service and keeps its user id and token; [onFinish] hears whether it
     * worked.
     */
    fun doLogin(context: Context, username: String, password: String, onFinish: OnFinishListener) {
        doLoginWithExternalAuth(context, username, password, object : OnLoginWithExternalAuthFinishListener {
            override fun onFinish(success: Boolean, userId: String, userToken: String) {
                if (success) {
                    Sync.put(Sync.PREF_EXTER_USER_ID, userId)
                    Sync.put(Sync.PREF_EXTER_TOKEN, userToken)
                }
                onFinish.onFinish(success)
            }
        })
    }

    /** The event backend's session token has an expiry (in seconds) and it has passed. */
    protected open fun isEbAccessTokenExpired(): Boolean {
        val expires = Sync.get(Sync.PREF_TOKEN_EXPIRES, 0L) as Long
        return expires > 0 && expires * 1000L < System.currentTimeMillis()
    }

    /**
     * Signs the external user in at the event backend: its external user id (with the SSO prefix)
     * and external token as the credentials; [onFinish] hears whether it worked and the backend's
     * message when not.
     */
    fun authorizeInXomoAPI(onFinish: (Boolean, String?) -> Unit) {
        val userId = Sync.get(Sync.PREF_EXTER_USER_ID, "") as String
        val token = Sync.get(Sync.PREF_EXTER_TOKEN, "") as String
        login(getSsoPrefix() + userId, token).subscribe({ onFinish(true, null) }, { onFinish(false, it.message) })
    }

    protected fun notifyLoginFinished(
        listener: OnLoginWithExternalAuthFinishListener,
        response: AuthService.LoginResponse
    ) {
        listener.onFinish(response.success, response.userId, response.userToken)
    }
}
