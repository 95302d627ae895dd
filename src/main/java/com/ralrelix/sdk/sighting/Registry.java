package com.ralrelix.sdk.sighting;

import com.ralrelix.sdk.logging.Logger2;

public final class Registry implements Marker2 {

    public static Registry instance;

    /**
     * Log name passed as it stands.
     */
    public static final Logger2 log = new Logger2("f");

}
