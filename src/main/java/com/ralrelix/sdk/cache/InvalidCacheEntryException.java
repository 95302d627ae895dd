package com.ralrelix.sdk.cache;

/**
 * Thrown by a cache's cacheKey for an entry that can't be keyed; the cache skips such entries.
 */
public class InvalidCacheEntryException extends RuntimeException {
}
