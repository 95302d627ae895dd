package com.ralrelix.sdk.location;

import com.ralrelix.sdk.provider.LocationProvider;

/**
 * The location stack: its handler of samples, its last location and the hub samples arrive at.
 */
public interface LocationComponent {
    void start();

    void stop();

    LocationListenerHub createListenerHub();

    LocationHandler getLocationHandler();

    LocationProvider getLocationProvider();
}
