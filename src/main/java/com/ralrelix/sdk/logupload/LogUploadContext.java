package com.ralrelix.sdk.logupload;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.PersistentStore;
import com.ralrelix.sdk.storage.AppConfig;

/**
 * Holds the dependencies used by the log upload system
 */
public final class LogUploadContext {
    public static final SdkLogger log = new SdkLogger(LogUploadContext.class.getName());
    /**
     * Holds the preferences provider and session that the log upload system uses.
     */
    public PersistentStore storageProvider;
    public AppConfig session;

    /**
     * Context for uploading client logs
     *
     * @param storageProvider The persisted storage mechanism
     * @param session         The current Gimbal Session
     */
    public LogUploadContext(
            final PersistentStore storageProvider,
            final AppConfig session) {
        this.storageProvider = storageProvider;
        this.session = session;
    }
}
