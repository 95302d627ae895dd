/*
 * Holds one static SdkLogger for the storage package, named after this class.
 */
package com.ralrelix.sdk.storage;

import com.ralrelix.sdk.logging.SdkLogger;

public final class StorageLogHolder {

    public static final SdkLogger log = new SdkLogger(StorageLogHolder.class.getName());
}
