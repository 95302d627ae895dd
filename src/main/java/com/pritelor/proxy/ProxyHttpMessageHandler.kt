package com.pritelor.proxy

import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil

/**
 * Tells the user that a proxy call failed, with the proxy's own message.
 */
open class ProxyHttpMessageHandler {

    open fun handleResponse(requestUrl: String, errorCode: String, writeMethod: String, fallbackErrorMessage: String) {
        Log.d(TAG, "$writeMethod $requestUrl failed: $errorCode $fallbackErrorMessage")
        Util.runOnUiThread {
            AlertUtil.getPopupAlert().text(fallbackErrorMessage).show()
        }
    }

    companion object {
        private const val TAG = "ProxyHttpMessageHandler"
    }
}
