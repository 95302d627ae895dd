/*
 * Receives the outcome of a breadcrumb upload. On success it deletes each uploaded fix from the
 * job's breadcrumb store by id and then passes success on to a BlockingResult. On error it only
 * forwards the code and description.
 */
package com.ralrelix.sdk.breadcrumbs;

import com.ralrelix.protocol.BCFix;
import com.ralrelix.sdk.services2.BlockingResult;
import com.ralrelix.sdk.scheduling.ResponseCallback;

import java.io.IOException;
import java.util.List;

/**
 * Callback used for successful and unsuccessful breadcrumb uploads
 */
public final class BreadcrumbUploadCallback implements ResponseCallback {
    public final BreadcrumbsUploadJob uploadJob;
    /**
     * The fixes sent in this upload; onSuccess removes them from the store by their ids.
     */
    public final List fixes;
    public final BlockingResult callback;

    public BreadcrumbUploadCallback(
            final BreadcrumbsUploadJob uploadJob,
            final List fixes,
            final BlockingResult callback
    ) {
        this.uploadJob = uploadJob;
        this.fixes = fixes;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object value) {
        BreadcrumbsUploadJob.log.d("Uploaded Breadcrumbs");

        // remove the uploaded fixes from the local store
        final BreadcrumbStore store = uploadJob.analyticsSender;
        if (store.fixStore != null) {
            // One try wraps the whole loop, so an IOException leaves the rest of the list in the
            // store, but success is still reported below.
            try {
                for (final BCFix fix : (List<BCFix>) fixes) {
                    store.fixStore.remove(fix.getId());
                }
            } catch (final IOException e) {
                BreadcrumbStore.log.d("Could not remove uploaded breadcrumbs: " + e.getMessage());
            }
        }

        callback.onSuccess(null);
    }

    @Override
    public void onError(final int errorCode, final String description) {
        BreadcrumbsUploadJob.log.d("Failed uploading breadcrumbs");
        callback.onError(errorCode, description);
    }
}
