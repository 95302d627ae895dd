package com.ralrelix.sdk.logupload;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.rest.UrlProvider;
import com.ralrelix.sdk.util.Clock;
import com.ralrelix.sdk.services.SystemServices;
import com.ralrelix.sdk.storage.AppConfig;
import com.qsl.faar.protocol.analytics.AttributeType;
import com.qsl.faar.protocol.analytics.ClientEvent;

import java.util.Map;

/**
 * Analytics event sender collects client events and appends them to the
 * event log file from which they are uploaded
 */
public final class AnalyticsEventSender implements LogUploadTarget {
    public static final SdkLogger log = new SdkLogger(AnalyticsEventSender.class.getName());
    public static final ComponentLogger errorLog = new ComponentLogger(AnalyticsEventSender.class.getName());

    public final LogFileStore logFileStore;
    public final JsonMapper jsonMapper;
    public AppConfig session;
    public final Clock clock;
    public final UrlProvider urlBuilder;
    public final String userContext;
    public ClientLogUploadJob uploadJob;

    public SystemServices locationProvider;

    public LocationManager locationManager;

    /**
     * Creates the Analytics Event Sender
     *
     * @param session    The current Session the Analytics events will use to collect the user name
     * @param clock      The clock used to set timestamps on events
     * @param fileStore  The file store to which Analytics events will be persisted
     * @param urlBuilder the UrlBuilder
     * @param userContext the user context
     */
    public AnalyticsEventSender(
            final AppConfig session,
            final Clock clock,
            final LogFileStore fileStore,
            final UrlProvider urlBuilder,
            final String userContext,
            final SystemServices locationProvider) {
        this.session = session;
        this.logFileStore = fileStore;
        this.urlBuilder = urlBuilder;
        this.jsonMapper = new JsonMapper();
        this.clock = clock;
        this.userContext = userContext;
        this.locationProvider = locationProvider;
    }

    /**
     * Writes a client event to the event log and requests its upload
     *
     * @param clientEvent The Client event that will be sent to the cloud service
     */
    public void send(final ClientEvent clientEvent) {
        // Events are dropped entirely while the session is inactive or the feature flag is off.
        if (!session.isRegistered() || !SdkComponents.getInstance().featureFlags.isEnabled()) {
            return;
        }

        clientEvent.setUserId(session.getRegistrationProperties().getUserId());

        fillTimestamp(clientEvent);

        final Map<String, String> attributes = clientEvent.getAttributes();
        if (attributes != null) {
            // USER_CONTEXT.IDENTIFIER is added only when the event already has an attributes map;
            // a null map is left alone.
            attributes.put(AttributeType.USER_CONTEXT.IDENTIFIER.name(), userContext);
            clientEvent.setAttributes(attributes);
        }

        fillLocation(clientEvent);

        log.d("log event: " + clientEvent.toString());

        String event = null;
        try {
            event = jsonMapper.writeValueAsString(clientEvent);
        } catch (final Exception e) {
            errorLog.logger.error("Unable to convert event to JSON", new Object[]{e});
            log.d("Failed to convert client event to JSON: " + clientEvent.toString());
            return;
        }

        // JSON conversion succeeded here, so event is not null when appended.
        logFileStore.appendLine(event);

        // uploadJob must be set before the first send, otherwise this throws NullPointerException.
        uploadJob.requestRun();
    }

    public void fillLocation(ClientEvent clientEvent) {
        // A location is filled only when the caller left latitude or longitude unset.
        if (clientEvent.getLatitude() == null || clientEvent.getLongitude() == null) {
            Location location = null;
            // The first call fetches the LocationManager. Every call then reads the last known
            // network location.
            if (locationManager == null) {
                locationManager = locationProvider.getLocationManager();
            }
            if (locationManager != null) {
                @SuppressLint("MissingPermission")
                Location tempLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                location = tempLocation;
            }

            // A coordinate of exactly 0 is treated as no fix, so such locations are not set.
            if (null != location && location.getLatitude() != 0 && location.getLongitude() != 0) {
                clientEvent.setLatitude(String.valueOf(location.getLatitude()));
                clientEvent.setLongitude(String.valueOf(location.getLongitude()));
            }
        }
    }

    public void fillTimestamp(ClientEvent clientEvent) {
        if (clientEvent.getTimestamp() == null) {
            // no timestamp provided by caller
            // take a timestamp now
            clientEvent.setTimestamp(String.valueOf(clock.now()));
            // The zone offset is computed for the timestamp itself, so daylight saving is applied
            // as of that instant.
            clientEvent.setTimeZoneOffset(clock.getTimeZone().getOffset(Long.valueOf(clientEvent.getTimestamp())));
        } else {
            // timestamp provided by caller
            // a blank or non-numeric one is replaced by a timestamp now
            boolean validTime = false;
            try {
                Long.parseLong(clientEvent.getTimestamp());
                validTime = true;
            } catch (NumberFormatException nfe) {
                // the timestamp is not a number so it's invalid
            }

            if (!validTime) {
                clientEvent.setTimestamp(String.valueOf(clock.now()));
                clientEvent.setTimeZoneOffset(clock.getTimeZone().getOffset(Long.valueOf(clientEvent.getTimestamp())));
            } else {
                // use caller-supplied timestamp
                clientEvent.setTimeZoneOffset(clock.getTimeZone().getOffset(Long.valueOf(clientEvent.getTimestamp())));
            }
        }
    }

}
