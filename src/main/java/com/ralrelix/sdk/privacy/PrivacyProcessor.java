package com.ralrelix.sdk.privacy;

import com.ralrelix.android.PrivacyManager.ConsentState;
import com.ralrelix.android.PrivacyManager.ConsentType;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.storage.PersistentStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the consents PrivacyManager stores (under the consent type's name) and decides what they allow.
 */
public final class PrivacyProcessor {

    public final PersistentStore store;
    public final LocationConfig locationConfig;

    public PrivacyProcessor(PersistentStore store, LocationConfig locationConfig) {
        this.store = store;
        this.locationConfig = locationConfig;
    }

    public ConsentState getConsent(ConsentType consentType) {
        ConsentState state = store.get(consentType.name(), ConsentState.class);
        return state != null ? state : ConsentState.CONSENT_UNKNOWN;
    }

    /**
     * Every consent type's state by name, as the configuration request carries them.
     */
    public Map<String, String> getConsents() {
        Map<String, String> consents = new HashMap<>();
        for (ConsentType type : ConsentType.values()) {
            consents.put(type.name(), getConsent(type).name());
        }
        return consents;
    }

    /**
     * Places run with consent granted; with consent unknown only where the configuration needs no GDPR opt-in.
     */
    public boolean isPlacesAllowed() {
        ConsentState state = getConsent(ConsentType.PLACES_CONSENT);
        if (state == ConsentState.CONSENT_GRANTED) {
            return true;
        }
        if (state == ConsentState.CONSENT_REFUSED) {
            return false;
        }
        locationConfig.refresh();
        return !locationConfig.getBoolean(locationConfig.config.getGdprOptInRequired(), false);
    }
}
