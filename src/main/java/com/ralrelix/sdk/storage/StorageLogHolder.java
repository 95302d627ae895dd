package com.ralrelix.sdk.storage;

import com.ralrelix.sdk.logging.Logger2;

/**
 * Shared logger holder for the storage package.
 */
public final class StorageLogHolder {

    public static final Logger2 log = new Logger2(StorageLogHolder.class.getName());
}
