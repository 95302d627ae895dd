package com.pritelor.proxy

import com.selbero.azimov.R
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil

/**
 * What the proxy features show the user about the proxy's set-up.
 */
open class ProxyHelper {

    /** The proxy URL setting has no entry for the app's cluster group: tell the user. */
    open fun displayMissingClusterErrorMsg() {
        Util.runOnUiThread {
            AlertUtil.getPopupAlert().text(R.string.proxy_missing_cluster_group).show()
        }
    }
}
