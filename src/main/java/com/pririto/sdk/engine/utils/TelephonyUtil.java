/*
 * Returns the network operator name. When the telephony service is absent or no context is set, it
 * logs an error and returns an empty string, so unlike getCarrierName it never throws
 * MissingContextException.
 */
package com.pririto.sdk.engine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

public final class TelephonyUtil {
    public static String getDeviceOperatorName() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ContextProviderModule.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService returns null when the device offers no such service.
            if (telephonyManager != null) {
                return telephonyManager.getNetworkOperatorName();
            } else {
                Timber.e("No TelephonyManager available on this device");
                return "";
            }
        } catch (MissingContextException e) {
            Timber.e("Context is Null trying to get TelephonyManager -- have you initialized Pririto?");
            // Callers cannot tell this empty result from a missing service or an operator with no
            // name.
            return "";
        }
    }
}
