/*
 * Reads the mobile network operator name through the application context held by
 * ContextProviderModule, asking the telephony service each call and passing on
 * MissingContextException when no context is available.
 */
package com.pririto.sdk.engine.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

public final class AndroidDeviceUtil {
    public static boolean isDeviceUsingAndroid10OrAbove() {
        return true;
    }

    public static String getCarrierName() throws MissingContextException {
        TelephonyManager carrierManager = (TelephonyManager) ContextProviderModule.getInstance().getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return carrierManager.getNetworkOperatorName();
    }
}
