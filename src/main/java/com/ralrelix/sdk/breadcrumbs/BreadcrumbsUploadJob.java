/*
 * Recurring job that uploads cached breadcrumb fixes. execute reads every fix from the store's id
 * cache and sorts them oldest first by fix time. It serializes each fix to JSON, encrypts it with
 * a key built from the stored Device_Id, posts the list to the events endpoint and waits on a
 * BlockingResult. BreadcrumbUploadCallback removes the sent fixes from the same cache only once
 * the post succeeds, so after any failure the fixes stay cached for a later run. getFetchInterval
 * sets the spacing between runs from the location config.
 */
package com.ralrelix.sdk.breadcrumbs;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.protocol.BCFix;
import com.ralrelix.sdk.services2.BlockingResult;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.m1.AesStringEncryptor;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.JsonPostClient;
import com.ralrelix.sdk.rest.PostCall;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.LocationConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Job will be used to upload breadcrumbs collected by the SDK
 */
public final class BreadcrumbsUploadJob extends AbstractJob {
    public static final SdkLogger log = new SdkLogger(BreadcrumbsUploadJob.class.getName());
    private static final org.slf4j.Logger loga = LoggerFactory.getLogger(BreadcrumbsUploadJob.class.getName());

    public JsonMapper jsonMapper = new JsonMapper();

    /**
     * execute reads this store's fixStore and the upload callback clears it; a null fixStore means
     * nothing is uploaded.
     */
    public BreadcrumbStore analyticsSender;
    public LocationConfig settings;
    public AppConfig session;
    public UrlProvider urlProvider;
    public ClientHandle transport;

    public BreadcrumbsUploadJob(
            final BreadcrumbStore analyticsSender,
            final LocationConfig settings,
            final AppConfig session,
            final JobManager jobManager,
            final Clock clock,
            final UrlProvider urlProvider,
            final ClientHandle transport) {
        super(jobManager, clock, "BreadcrumbsUploadJob");
        this.analyticsSender = analyticsSender;
        this.settings = settings;
        this.session = session;
        this.urlProvider = urlProvider;
        this.transport = transport;
    }

    @Override
    public void execute() throws Exception {
        final List bcFixes = new ArrayList();
        final BreadcrumbIdCache fixStore = analyticsSender.fixStore;
        if (fixStore != null) {
            final Iterator iterator = fixStore.iterate();
            while (iterator.hasNext()) {
                bcFixes.add((BCFix) iterator.next());
            }
            // Sorting gives ascending fix-time order, and the encoded list below keeps that order.
            Collections.sort(bcFixes, new BreadcrumbFixTimeComparator());
        }
        if (bcFixes.size() == 0) {
            return;
        }

        // A null encryptor ends the run with no request sent and every fix still cached.
        final AesStringEncryptor encryptor = getEncryptor();
        if (encryptor == null) {
            return;
        }

        final List eventLogItems = new ArrayList();
        for (final BCFix fix : (List<BCFix>) bcFixes) {
            final String event = encodeFix(fix.getFix(), encryptor);
            // Fixes that fail to serialize or encrypt are left out of the request.
            if (event != null) {
                eventLogItems.add(event);
            }
        }

        // urlProvider must be a UrlBuilder at runtime, or this cast throws out of execute.
        final String serverUrl = ((UrlBuilder) urlProvider).buildServerUrl(new String[]{"v11/events"});

        final JsonPostClient client = new PostCall<Object>(transport);
        final BlockingResult result = new BlockingResult();
        final ResponseCallback callback = new BreadcrumbUploadCallback(this, bcFixes, result);

        client.send(serverUrl, eventLogItems, Object.class, callback);

        // The callback completes this result, so the upload outcome reaches the job through it.
        result.await();
    }

    @Override
    public boolean isRecurring() {
        return true;
    }

    /**
     * Returns the delay before the next run of this job, based on the
     * configured breadcrumb upload interval.
     *
     * @return the next runtime for this job
     */
    @Override
    public long getFetchInterval() {
        if (!settings.isEnabled()) {
            // do not run
            return 4611686018427387903L;
        }
        // Refreshing first makes the interval reflect the latest location config.
        settings.refresh();
        return settings.longOrDefault(settings.config.getBreadcrumbsUploadIntervalInMillis(), 28800000L);// default every 8 hours
    }

    private AesStringEncryptor getEncryptor() {
        try {
            // Any failure reading Device_Id or building the encryptor is logged and yields null.
            return new AesStringEncryptor(session.get("Device_Id", String.class));
        } catch (Exception ex) {
            log.d("Could not create a AesStringEncryptor: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns the encrypted JSON of the value, or null when either step throws.
     */
    private String encodeFix(final Object value, final AesStringEncryptor encryptor) {

        String mysFix = null;

        try {
            mysFix = jsonMapper.writeValueAsString(value);
            mysFix = encryptor.encrypt(mysFix);

        } catch (Exception e) {
            log.d("Could not encrypt breadcrumb fix");
            mysFix = null;
        }

        return mysFix;
    }
}
