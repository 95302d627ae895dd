/*
 * Picks the authentication backend from the auth_source setting. That setting may hold a JSON
 * object with a type field or a bare JSON string. A missing setting, any other JSON value or a
 * parse error falls back to the default, which is eventbase unless a subclass overrides it.
 * isProxy compares the result with "proxy".
 */
package com.pritelor.proxy.auth

import android.util.Log
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class ProxyAuthSourceHelper {

    open class AuthSource {
        companion object {
            const val EVENTBASE = "eventbase"
            const val PROXY = "proxy"
        }
    }

    open fun getAuthSource(): String {
        return Settings.getString(AUTH_SOURCE)?.let { jsonString ->
            try {
                // Example: {"type":"proxy"} gives "proxy" through optString, "proxy" in quotes
                // gives proxy as a String, and 42 gives the default.
                return with(JSONTokener(jsonString).nextValue()) {
                    when (this) {
                        is JSONObject -> this.optString(TYPE, getDefaultAuthSource())
                        is String -> {
                            this
                        }
                        else -> getDefaultAuthSource()
                    }
                }
            } catch (e: JSONException) {
                Log.d(TAG, "getAuthSource: JSONException: ${e.message}")
                return getDefaultAuthSource()
            }
        } ?: getDefaultAuthSource()
    }

    protected open fun getDefaultAuthSource(): String {
        return AuthSource.EVENTBASE
    }

    open fun isProxy(): Boolean {
        return getAuthSource() == AuthSource.PROXY
    }

    protected companion object {
        private const val TAG = "ProxyAuthSourceHelper"
        const val TYPE = "type"
        const val AUTH_SOURCE = "auth_source"
    }
}
