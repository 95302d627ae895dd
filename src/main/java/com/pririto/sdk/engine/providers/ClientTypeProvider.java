package com.pririto.sdk.engine.providers;

import timber.log.Timber;

/**
 * Provides the internal calling client type of the SDK.
 */
public final class ClientTypeProvider {
    /**
     * Enum representing the valid client types.
     */
    public enum ClientType {
        DEFAULT("sdkIntegrator"),
        MH_PLAYER("priritoPlayer"),
        MH_DEMO("priritoDemo");

        /**
         * This is the string form of the client type.
         */
        public final String value;

        ClientType(String value) {
            this.value = value;
        }
    }

    /**
     * Stays DEFAULT until setClientType is called. It is a plain static, not volatile, so another
     * thread may briefly see the old value.
     */
    public static ClientType clientType = ClientType.DEFAULT;

    /**
     * Method to get the current ClientType.
     *
     * @return ClientType
     */
    public static ClientType getClientType() {
        return clientType;
    }

    /**
     * Method to set the current ClientType.
     *
     * @param newClientType representing the type of code calling the SDK
     */
    public static void setClientType(ClientType newClientType) {
        Timber.v("Setting new client type: %s", newClientType);
        // There is no null check, so passing null makes getClientType return null.
        clientType = newClientType;
    }
}
