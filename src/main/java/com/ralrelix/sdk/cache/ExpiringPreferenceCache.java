package com.ralrelix.sdk.cache;

public final class ExpiringPreferenceCache<T> extends TimedCache<T> {
    public ExpiringPreferenceCache(Class<T> cls, long j, String str) {
        // Timestamps go to a sibling preference file named with a "_keyTimes" suffix, so both
        // files share one size limit but are cleared separately.
        super(cls, j, new BoundedPreferenceCache<>(str), new BoundedPreferenceCache<>(str + "_keyTimes"));
    }
}
