/*
 * Turns each location sample into a breadcrumb fix and stores it while breadcrumbs are enabled.
 * onLocationSample refreshes the settings first, then builds a BCFix with a new random UUID from
 * the sample's latitude, longitude, accuracy and timestamp.
 */
package com.ralrelix.sdk.breadcrumbs;

import com.ralrelix.protocol.BCFix;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.location.SampleSource;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.LocationConfig;

import java.io.IOException;
import java.util.UUID;

/**
 * Records each location sample as a breadcrumb in the encrypted fix store while the configuration enables
 * breadcrumbs; {@link BreadcrumbsUploadJob} uploads and removes them.
 */
public final class BreadcrumbStore implements SampleSource {
    public static final SdkLogger log = new SdkLogger(BreadcrumbStore.class.getName());

    public final BreadcrumbIdCache fixStore;
    public final LocationConfig settings;

    public BreadcrumbStore(BreadcrumbIdCache fixStore, LocationConfig settings) {
        this.fixStore = fixStore;
        this.settings = settings;
    }

    @Override
    public void onLocationSample(LocationSample sample) {
        // Refreshed on every sample, so a change of configuration takes effect with the next
        // sample.
        settings.refresh();
        if (fixStore == null || !settings.isEnabled()) {
            return;
        }
        try {
            // Each fix gets a new random id, so identical samples are kept as separate
            // breadcrumbs.
            fixStore.put(new BCFix(UUID.randomUUID().toString(),
                    new BCFix.Fix(sample.latitude, sample.longitude, sample.accuracy, sample.timestamp)));
        } catch (IOException e) {
            // A storage failure is logged and that sample is lost; it is not retried.
            log.w("Could not store breadcrumb: " + e.getMessage());
        }
    }
}
