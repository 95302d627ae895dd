/*
 * Turns Play Services geofencing intents into a list of triggered geofence request ids plus a
 * transition type, then fans them out to listeners. handleBroadcast parses the event and drops
 * parse failures and error events. It passes the event on only while a Pointr instance exists and
 * is not OFF. handleReceivedEventAndPassToListeners keeps only enter and exit transitions and
 * collects the ids. notifyEvent starts one new thread per listener. Listeners are stored
 * statically, so every instance of this receiver notifies the same set.
 */
package com.brabevel.core.receiver;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This receiver gets called when geofencing triggers.
 */
public class GpsGeofenceBroadcastReceiver extends PointrBroadcastReceiver {

    /**
     * Copy-on-write lets listeners be added or removed while notifyEvent iterates; each loop sees
     * a snapshot. A listener added twice is kept once.
     */
    private static final Set<Listener> geofenceListeners = new CopyOnWriteArraySet<>();

    public static void addStaticListener(Listener listener) {
        geofenceListeners.add(listener);
    }

    public static void removeStaticListener(Listener listener) {
        geofenceListeners.remove(listener);
    }

    public interface Listener {
        void onGeofenceEvent(List<String> ids, int transitionType);
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        // fromIntent may throw. The exception is caught and the event left null, so the else
        // branch below logs it with error code -1.
        GeofencingEvent geofencingEvent = null;
        try {
            geofencingEvent = GeofencingEvent.fromIntent(intent);
        } catch (Exception ex) {
            Plog.e("Cannot get geofencing event. Due to: " + ex.getMessage());
        }
        if (geofencingEvent != null && !geofencingEvent.hasError()) {
            Plog.v("Got the google geofence event");
            // Events that arrive while there is no Pointr, or while it is OFF, are logged and
            // dropped, not queued for later.
            if (Pointr.getPointr() != null && Pointr.getPointr().getState() != Pointr.State.OFF) {
                handleReceivedEventAndPassToListeners(geofencingEvent);
            } else {
                Plog.w("Pointr is not running, cannot do GPS geofencing");
            }
        } else {
            Plog.e("Geofencing event has error. The error code is: " + (geofencingEvent != null ? geofencingEvent.getErrorCode() : -1));
        }
    }

    private void handleReceivedEventAndPassToListeners(@NonNull final GeofencingEvent geofencingEvent) {
        // Get the transition type.
        final int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // Test whether transition is of interest
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Get the geofence that were triggered. A single event can trigger multiple geofences.
            final List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            // Ids keep the order of getTriggeringGeofences. For example, entering fences "a" and
            // "b" together yields ["a", "b"] with the ENTER type.
            final List<String> ids = new ArrayList<>();
            // Retrieving the ids of all triggered geofences
            for (Geofence geofence : triggeringGeofences) {
                ids.add(geofence.getRequestId());
            }
            final String geofenceTransitionDetails = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ? "Google geofence event is enter" : "Google geofence event is exit";
            Plog.v(geofenceTransitionDetails);
            Plog.v("The ids of the triggered geofences are : " + ids.toString());
            notifyEvent(ids, geofenceTransition);
        } else {
            // Any other transition type, such as dwell, is logged here and never reaches
            // listeners.
            Plog.w("The geofence event is not of the recorded events");
        }
    }

    /**
     * Notify all listeners of the event, each on its own thread.
     */
    private void notifyEvent(@NonNull final List<String> ids, final int transitionType) {
        // Every listener gets the same ids list on its own thread, with no ordering between
        // listeners. Exceptions are caught inside each thread, so one failing listener does not
        // stop the others.
        for (final Listener listener : geofenceListeners) {
            new Thread(() -> {
                try {
                    listener.onGeofenceEvent(ids, transitionType);
                    Plog.v("Done notifying" + listener.getClass().getSimpleName());
                } catch (Exception ex) {
                    Plog.w("Exception while notifying - " + ex.getMessage());
                }
            }).start();
        }
    }
}
