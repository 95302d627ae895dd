package com.ralrelix.sdk.provider;

import com.ralrelix.sdk.location.LocationSample;

/**
 * The last location sample known, or null before the first.
 */
public interface LocationProvider {
    LocationSample getLastSample();
}
