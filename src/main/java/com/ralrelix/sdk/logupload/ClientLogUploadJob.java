/*
 * Job that uploads the analytics event log files kept by the sender's LogFileStore. When feature
 * flags are enabled, execute builds the analytics URL and hands each pending file to an
 * UploadVisitor. It then reports the file count or an error into a BlockingResult and waits on it.
 * When the flags are disabled it reports success without touching any file.
 */
package com.ralrelix.sdk.logupload;

import com.ralrelix.sdk.services2.BlockingResult;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;

/**
 * Job used to upload client log data through an implemented LogUploadTarget
 */
public final class ClientLogUploadJob extends AbstractJob {
    public final LogUploadTarget sender;

    public ClientLogUploadJob(
            final JobManager jobManager,
            final Clock clock,
            final LogUploadTarget sender) {
        super(jobManager, clock, "UploadClientLogsJob");
        this.sender = sender;
    }

    @Override
    public boolean isNetworkRequired() {
        return true;
    }

    /**
     * Gather log event data from a backing store then persist to the cloud service
     *
     * @throws Exception thrown when client log items cannot be persisted to the cloud service
     */
    @Override
    public void execute() throws Exception {
        final BlockingResult callback = new BlockingResult();

        // The target must be an AnalyticsEventSender at runtime, or this cast throws.
        AnalyticsEventSender analyticsEventSender = (AnalyticsEventSender) sender;

        if (SdkComponents.getInstance().featureFlags.isEnabled()) {
            final String serverUrl = ((UrlBuilder) analyticsEventSender.urlBuilder).buildApiUrl(new String[]{"v10/analytics/"});
            AnalyticsEventSender.log.d("start upload analytics events to " + serverUrl);
            LogFileStore logFileStore = analyticsEventSender.logFileStore;

            // Holding the store's monitor keeps two runs from walking the pending files at once;
            // appendLine locks the store's semaphore instead, so this monitor does not block it.
            synchronized (logFileStore) {
                UploadVisitor uploadVisitor = new UploadVisitor(logFileStore, serverUrl);

                try {
                    // processFiles stops at the first file that throws and rethrows it as an
                    // ExecutionException, which the catch below reports with error code 20003.
                    int uploaded = logFileStore.processFiles(uploadVisitor, logFileStore.pendingIterator, "upload");

                    if (uploaded == 0) {
                        LogFileStore.log.d("no files to upload");
                        callback.onSuccess("No files to upload");
                    } else {
                        callback.onSuccess(uploaded + " files uploaded successfully");
                    }
                } catch (final Exception ex) {
                    LogFileStore.log.d("error uploading files" + ex);
                    callback.onError(20003, ex.getMessage());
                }
            }
        } else {
            callback.onSuccess(null);
        }

        callback.await();
    }
}
