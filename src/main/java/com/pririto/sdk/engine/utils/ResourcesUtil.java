/*
 * Looks up string resources through the context held by ContextProviderModule.
 */
package com.pririto.sdk.engine.utils;

import androidx.annotation.StringRes;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

public final class ResourcesUtil {
    public static String getStringResource(@StringRes int stringResourceId){
        try {
            return ContextProviderModule.getInstance().getContext().getString(stringResourceId);
        } catch (MissingContextException e) {
            // A missing context gives back this reminder text in place of the resource, so callers
            // receive no MissingContextException.
            return "Have you initialized Pririto?";
        }
    }
}
