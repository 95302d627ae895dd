/*
 * Creates a fresh SdkLogger on each call, named as given or by the class's fully qualified name.
 */
package com.ralrelix.sdk.logging;

public final class SdkLoggerFactory {

    public static SdkLogger getLogger(String name) {
        return new SdkLogger(name);
    }

    public static SdkLogger getLogger(Class<?> classz) {
        return new SdkLogger(classz.getName());
    }
}
