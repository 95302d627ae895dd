package com.ralrelix.sdk.logging;

public final class LoggerFactory2 {

    public static Logger2 getLogger(String name) {
        return new Logger2(name);
    }

    /**
     * Uses the fully qualified class name, so it matches getLogger(classz.getName()).
     */
    public static Logger2 getLogger(Class<?> classz) {
        return new Logger2(classz.getName());
    }
}
