/*
 * Checks that places are refused while the stored application configuration requires a GDPR opt-in
 * and no consent is stored. Places are allowed once CONSENT_GRANTED is put under the
 * PLACES_CONSENT name. The processor reads the same AppConfig the test writes to, so no SDK
 * start-up is involved.
 */
package com.ralrelix.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrelix.android.PrivacyManager.ConsentState;
import com.ralrelix.android.PrivacyManager.ConsentType;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.protocol.ApplicationConfiguration;
import com.ralrelix.sdk.privacy.PrivacyProcessor;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.LocationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProcessorTest {

    @Test
    public void placesNeedGrantedConsentWhereGdprOptInIsRequired() throws Exception {
        AppConfig store = new AppConfig(RuntimeEnvironment.getApplication());
        store.put("Application_Configuration",
                new JsonMapper().readValue(ApplicationConfiguration.class, "{\"gdprOptInRequired\":true}"));
        PrivacyProcessor privacy = new PrivacyProcessor(store, new LocationConfig(store));

        assertFalse(privacy.isPlacesAllowed());
        // The key is the enum constant's name, and the test expects the processor to read consent
        // under that key.
        store.put(ConsentType.PLACES_CONSENT.name(), ConsentState.CONSENT_GRANTED);
        assertTrue(privacy.isPlacesAllowed());
    }
}
