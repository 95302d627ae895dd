/*
 * Holds a publicly settable shared instance and a class-wide logger.
 */
package com.ralrelix.sdk.sighting;

import com.ralrelix.sdk.logging.SdkLogger;

public final class Registry implements Marker {

    public static Registry instance;

    public static final SdkLogger log = new SdkLogger("f");

}
