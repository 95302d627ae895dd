package com.ralrelix.internal.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the application configuration, telling it the user's consents (type name to state name).
 */
public class ConfigRequest {

    private Map<String, String> consents = new HashMap<>();

    public Map<String, String> getConsents() {
        return consents;
    }

    public void setConsents(Map<String, String> consents) {
        this.consents = consents;
    }
}
