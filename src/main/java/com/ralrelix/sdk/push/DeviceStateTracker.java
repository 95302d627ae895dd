/*
 * Recurring job that keeps the server's push detail in step with the locally stored push
 * properties. It watches three preference keys and reschedules itself when any of them changes.
 * When it runs on a registered device, it takes the first case that holds: post the selected
 * token, send a delete, or ask PushConfig for a fresh instance token. Post and delete block on a
 * shared BlockingResult until their callbacks finish. shouldRun gates both rescheduling and the
 * fetch interval, so an idle job is pushed far into the future.
 */
package com.ralrelix.sdk.push;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.sdk.jobs.AbstractJob;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.prefs.JobManager;
import com.ralrelix.sdk.services2.BlockingResult;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.PersistListener;
import com.qsl.faar.protocol.UserPushDetail;

public final class DeviceStateTracker extends AbstractJob implements PersistListener {

    /*
     * This class is responsible for
     * Rescheduling itself when push related preferences change
     * Update push registration information as needed
     */
    public static final SdkLogger log = new SdkLogger(DeviceStateTracker.class.getName());
    public final PushConfig registrar;
    public AppConfig preferences;
    public PushModeResolver clock;

    public DeviceStateTracker(JobManager manager, Clock clock, PushConfig registrar, AppConfig preferences, PushModeResolver clockKeeper) {
        super(manager, clock, "PushTokenJob");
        this.registrar = registrar;
        this.preferences = preferences;
        this.clock = clockKeeper;

        // These are the same three keys handled in onPersist; a change to any of them can alter
        // the result of shouldRun.
        preferences.addListener(this, "Registration_Properties", "Push_Properties", "Communicate_Enabled");
    }

    @Override
    public void execute() throws Exception {
        /*
         * Each request blocks until its callback has completed.
         */
        BlockingResult<Void> done = new BlockingResult<>();
        // Nothing happens until the device is registered. The branches are checked in order, so an
        // update wins over a delete, and a delete wins over fetching a new token.
        if (preferences.isRegistered()) {

            if (needsUpdate()) {
                /*
                 * Send the selected token to the server
                 */
                String token = registrar.selectToken(preferences.getPushProperties());
                // The UrlProvider held by PushConfig is cast to UrlBuilder here, so it must also
                // implement UrlBuilder or a ClassCastException is thrown.
                String url = ((UrlBuilder) registrar.storage).buildUserUrl(new String[]{"pushdetail"});
                UserPushDetail detail = new UserPushDetail();
                detail.setPlatform("android");
                detail.setToken(token);
                registrar.pushDetailClient.send(
                        url,
                        detail,
                        UserPushDetail.class, new PushTokenCallback(registrar, token, done));
                // Holds the job thread until PushTokenCallback completes done, so execute does not
                // return while the post is in flight.
                done.await();

            } else if (isTokenRegistered()) {
                /*
                 * If push communication has been disabled, but we still have a registration
                 * ID, send a DELETE message to remove the token server-side.
                 */
                registrar.registrationClient.send(
                        ((UrlBuilder) registrar.storage).buildUserUrl(new String[]{"pushdetail"}),
                        null, null, new DeleteTokenCallback(registrar, done));
                done.await();

            } else if (needsRegistration()) {
                /*
                 * If we currently have no push token, try to get one
                 */
                registrar.refreshInstanceToken();
            }
        }
    }

    @Override
    public long getFetchInterval() {
        // With nothing to do, the interval becomes Long.MAX_VALUE / 2, which in practice means
        // never; otherwise PushRetryDelay supplies the next delay.
        return shouldRun() ? PushRetryDelay.next() : Long.MAX_VALUE / 2;
    }

    @Override
    public boolean isRecurring() {
        return true;
    }

    @Override
    public void onPersist(String key, Object value) {
        // Each of the three watched keys leads to the same reschedule; other keys are ignored.
        switch (key) {
            case "Registration_Properties":
                reschedule();
                break;
            case "Push_Properties":
                reschedule();
                break;
            case "Communicate_Enabled":
                reschedule();
        }
    }

    @Override
    public void reschedule() {
        // Reschedules through the base job only when shouldRun holds; otherwise the current
        // schedule is left untouched.
        if (shouldRun()) {
            super.reschedule();
        }


    }

    public boolean needsRegistration() {
        // Mode flag 1 from the resolver must be set before a token is requested at all.
        if (!PushModeFlags.isSet(1, clock.getMode())) {
            return false;
        }
        PushProperties props = preferences.getPushProperties();
        // True only when both the provisional token and the registered ID are null, so a fetch is
        // requested only while no token is stored.
        return preferences.isCommunicateEnabled()
                && registrar.isReady()
                && props.getProvisionalToken() == null
                && props.getPushRegistrationId() == null;
    }

    public boolean isTokenRegistered() {
        PushProperties props = preferences.getPushProperties();
        // Returns false whenever communication is enabled and the registrar is ready. Otherwise it
        // is true when a provisional token exists and equals the registered ID. For example, with
        // communication off and both fields "A", it is true and execute sends a delete.
        if (preferences.isCommunicateEnabled() && registrar.isReady()) {
            return false;
        }
        return props.getProvisionalToken() != null
                && props.getProvisionalToken().equals(props.getPushRegistrationId());
    }

    public boolean needsUpdate() {
        PushProperties props = preferences.getPushProperties();
        // Examples: provisional "A" and registered null gives true; both "A" gives false;
        // provisional null and registered "B" gives true.
        if (!preferences.isCommunicateEnabled() || !registrar.isReady()) {
            return false;
        }
        // Only a registered token is known, or the provisional token differs from it
        return (props.getProvisionalToken() == null && props.getPushRegistrationId() != null)
                || (props.getProvisionalToken() != null && !props.getProvisionalToken().equals(props.getPushRegistrationId()));
    }

    public boolean shouldRun() {
        // getDelay comes from the base job; a positive delay keeps the job scheduled even when
        // none of the three conditions holds.
        return preferences.isRegistered() &&
                (getDelay() > 0 ||
                        needsUpdate() ||
                        isTokenRegistered() ||
                        needsRegistration());
    }
}
