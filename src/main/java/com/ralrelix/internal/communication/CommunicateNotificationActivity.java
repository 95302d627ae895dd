package com.ralrelix.internal.communication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ralrelix.sdk.logupload.AnalyticsEventSender;
import com.ralrelix.sdk.communication2.PlaceEventHandler;
import com.ralrelix.sdk.analytics.AnalyticsManager;
import com.ralrelix.sdk.lifecycle.AppInitializer;
import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.SdkLogger;
import com.qsl.faar.protocol.analytics.ClientEvent;
import com.qsl.faar.protocol.analytics.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * This class expects an Intent with a list of String Ids stored (using key "COMMUNICATION_IDS_KEY") as a string array under its 'extras'.
 * <p>
 * It sends out CONTENT_CLICKED analytics for all of the communications passed in and opens each distinct content URL
 * of the communications that are to be rendered in a web view.
 * <p>
 * If no URL was opened and the clicks were not handled otherwise, the app launcher is used.
 */
public class CommunicateNotificationActivity extends Activity {
    public static final SdkLogger activityLogger = new SdkLogger(CommunicateNotificationActivity.class.getName());

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity can be launched from a notification while the app process is cold, so the
        // SDK is brought up first.
        AppInitializer.initialize(getApplication().getApplicationContext());

        PlaceEventHandler eventDispatcher = SdkComponents.getInstance().placeEventHandler;

        activityLogger.d("starting CommunicateNotificationActivity");

        Bundle extras = getIntent().getExtras();
        String[] communicationIDs = extras != null ? extras.getStringArray("COMMUNICATION_IDS_KEY") : null;
        if (communicationIDs != null) {
            List<String> ids = Arrays.asList(communicationIDs);
            HashSet<String> openedUrls = new HashSet<>();
            ArrayList<InternalCommunication> communications = new ArrayList<>();
            boolean urlOpened = false;
            // Every id gets a CONTENT_CLICKED event, even duplicates or ones sharing a URL; a
            // missing communication would throw here.
            for (String id : ids) {
                InternalCommunication communication =
                        (InternalCommunication) SdkComponents.getInstance().communicationStore.get(id);
                communications.add(communication);
                AnalyticsManager eventBuilder = eventDispatcher.analytics;
                ClientEvent event = eventBuilder.createEvent(communication, EventType.CONTENT.CONTENT_CLICKED.name());
                ((AnalyticsEventSender) eventBuilder.eventSender).send(event);
                String contentUrl = communication.getContentUrl();
                // each URL is opened only once
                if (contentUrl != null && communication.isRenderWebview() && !openedUrls.contains(contentUrl)) {
                    openedUrls.add(contentUrl);
                    Context context = SdkComponents.getInstance().context;
                    try {
                        Uri uri = Uri.parse(contentUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // the URL could not be opened
                    }
                    // Set even when startActivity throws, so a failed URL still suppresses the app
                    // launcher.
                    urlOpened = true;
                }
            }
            // The delegate is always asked first; the launcher runs only if it declines and no URL
            // was opened.
            if (!eventDispatcher.communicationDelegate.handleClicked(communications) && !urlOpened) {
                try {
                    eventDispatcher.store.bringToFront();
                } catch (Exception e) {
                    // nothing could be launched
                }
            }
        } else {
            activityLogger.w("CommunicationActivity opened with null extras: " + getIntent());
        }

        // Always finishes, so this activity never stays on screen, with or without extras.
        finish();
    }
}
