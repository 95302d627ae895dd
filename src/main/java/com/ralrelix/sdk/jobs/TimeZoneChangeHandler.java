/*
 * Reports the device's time zone to the server when it changes, at a throttled rate. checkTimeZone
 * compares the stored zone with the clock's current zone, then prunes and extends the shared
 * change log and persists it. It then issues a PUT. Only a successful response stores the new
 * zone, so an unsent or failed change is tried again on the next check.
 */
package com.ralrelix.sdk.jobs;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.JsonWriteException;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.rest.ClientHandle;
import com.ralrelix.sdk.rest.PutCall;
import com.ralrelix.sdk.rest.UrlBuilder;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.storage.AppConfig;

import java.util.TimeZone;

public final class TimeZoneChangeHandler {

    public static final SdkLogger log = new SdkLogger(TimeZoneChangeHandler.class.getName());

    public final ClientHandle client;
    public final UrlProvider urlBuilder;
    public AppConfig preferences;
    public Clock clock;
    public TimeZoneChangeLog changeLog; // To keep track of how often the time zone changes

    public TimeZoneChangeHandler(ClientHandle client, UrlProvider urlBuilder, final AppConfig preferences, Clock clock,
                                 final TimeZoneChangeLog changeLog) {
        this.client = client;
        this.urlBuilder = urlBuilder;
        this.preferences = preferences;
        this.clock = clock;
        this.changeLog = changeLog;
    }

    public final void checkTimeZone() {
        String storedTimeZone;
        // Reads and writes of the stored zone lock the config object, which is the same lock the
        // success callback uses.
        synchronized (preferences) {
            storedTimeZone = preferences.get("User_Time_Zone", String.class);
        }
        TimeZone currentTimeZone = clock.getTimeZone();
        final String currentTimeZoneString = currentTimeZone.getID();

        // When nothing is stored yet, for example on first run, the change path is always taken.
        if (storedTimeZone != null) {
            if (storedTimeZone.equals(currentTimeZoneString)) {
                // Nothing to do but space out checks
                log.d().log("User timezone unchanged");
                return;
            }
            long now = clock.now();
            // Different IDs with the same offset right now count as unchanged; for example, two
            // zones both at UTC+1 at this moment cause no call.
            if (TimeZone.getTimeZone(storedTimeZone).getOffset(now) == currentTimeZone.getOffset(now)) {
                log.d().log("User timezone unchanged");
                return;
            }
        }

        // Remove any entries outside of allowed window
        while (changeLog.changeTimes.size() > 4 || (changeLog.changeTimes.size() > 0
                && (Long) changeLog.changeTimes.get(0) < changeLog.clock.now() - TimeZoneChangeLog.windowMillis)) {
            changeLog.changeTimes.remove(0);
        }

        // With two changes already logged in the window, a third is recorded and sent; with three
        // logged, a new change is neither recorded nor sent.
        boolean withinLimit = changeLog.changeTimes.size() <= 2;
        if (withinLimit) {
            changeLog.changeTimes.add(changeLog.clock.now());
        }

        // The log is persisted even when nothing was appended, so the pruning is saved as well.
        synchronized (changeLog.preferences) {
            JsonMapper mapper = new JsonMapper();
            try {
                String json = mapper.writeValueAsString(changeLog.changeTimes.toArray());
                changeLog.preferences.put("Time_Zone_Change_Times", json);
            } catch (JsonWriteException e) {
                // The change times stay in memory only
            }
        }

        if (withinLimit) {
            // Send request
            log.d().log("User timezone changed - issuing API call");

            String url = ((UrlBuilder) urlBuilder).buildUserUrl("timezone");
            PutCall putStrategy = new PutCall(client);

            // The callback captures currentTimeZoneString, so on success it stores the zone read
            // at the start of this check, even if the zone has changed again since.
            putStrategy.send(url, null, null, new ResponseCallback<Void>() {

                @Override
                public void onError(int returnCode, String response) {
                    // Do nothing. Will wait for next check before retrying
                    log.d().log("Not saving timezone to store - will retry on next job check");
                }

                @Override
                public void onSuccess(Void response) {
                    synchronized (preferences) {
                        preferences.put("User_Time_Zone", currentTimeZoneString);
                    }
                    log.d().log("Timezone successfully saved");
                }

            });

        } else {
            TimeZoneChangeLog.log.w().log("User timezone changed but limit exceeded - not sending timezone to API");
            // Timezone will be sent on next check as we haven't saved the new value.
        }
    }
}
