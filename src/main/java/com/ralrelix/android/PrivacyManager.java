package com.ralrelix.android;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.privacy.PrivacyProcessor;
import com.ralrelix.sdk.storage.LocationConfig;
import com.ralrelix.sdk.storage.PersistentStore;

/**
 * Primary interface for managing the privacy settings surrounding Places, sdk start/stop and data collection
 */
public class PrivacyManager {

    public enum ConsentType {
        PLACES_CONSENT
    }

    public enum ConsentState {
        CONSENT_UNKNOWN,
        CONSENT_GRANTED,
        CONSENT_REFUSED,
    }

    public enum GdprConsentRequirement {
        REQUIREMENT_UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    /*
     * Only created through getInstance()
     */
    private PrivacyManager() {
        //intentially empty
    }

    private static PrivacyManager instance;

    /**
     * Call this to get a singleton instance of the PrivacyManager
     */
    public static PrivacyManager getInstance() {
        // Unlike PickupManager.getInstance this is not synchronized; concurrent first calls may
        // each create an instance, which is harmless since it holds no state.
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    private PrivacyProcessor getPrivacyProcessor() {
        return SdkComponents.getInstance().privacyProcessor;
    }

    /**
     * Check whether or not GDPR
     * @return whether this SDK instance requires explicit opt-in by the user
     *  for the collection of data in accordance with GDPR, we need to know if
     * this app was installed in a region where GDPR applies.
     */
    public GdprConsentRequirement getGdprConsentRequirement() {
        // return not-yet-available if we haven't fetched the app configuration
        if (!SdkComponents.getInstance().locationConfig.isFetched()) {
            return GdprConsentRequirement.REQUIREMENT_UNKNOWN;
        }
        LocationConfig locationConfig = SdkComponents.getInstance().locationConfig;
        // Refreshed on each call so a newly fetched configuration is seen.
        locationConfig.refresh();
        // A missing opt-in flag is read as false, giving NOT_REQUIRED once the app state manager
        // has started.
        return locationConfig.getBoolean(locationConfig.config.getGdprOptInRequired(), false) ?
                GdprConsentRequirement.REQUIRED : GdprConsentRequirement.NOT_REQUIRED;
    }


    public ConsentState getUserConsent(ConsentType consentType) {
        return getPrivacyProcessor().getConsent(consentType);
    }

    public void setUserConsent(final ConsentType consentType, final ConsentState consentState) {
        // Do nothing if the consent state doesn't change
        if (getPrivacyProcessor().getConsent(consentType) == consentState){
            // Skipping unchanged values avoids a needless store write and sync flush.
            return;
        }
        ((PersistentStore) SdkComponents.getInstance().store).put(consentType.name(), consentState);
        // Flushed right after storing so the new consent reaches the sync layer without waiting.
        SdkComponents.getInstance().store.flush();
    }
}
