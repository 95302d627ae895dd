package com.ralrelix.sdk.communication2;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.location.services.InternalPlaceEvent;
import com.ralrelix.internal.location.services.PlaceEventService;
import com.ralrelix.sdk.analytics.AnalyticsManager;
import com.ralrelix.sdk.scheduling.ResponseCallback;
import com.ralrelix.sdk.device.AppForegroundBringer;
import com.ralrelix.sdk.device.CompletableResult;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.logupload.AnalyticsEventSender;
import com.ralrelix.sdk.places2.PlaceEventListener;
import com.ralrelix.sdk.places2.PlaceScanState;
import com.ralrelix.sdk.privacy.PrivacyProcessor;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.WeakListenerList;
import com.qsl.faar.protocol.UserContextEventType;
import com.qsl.faar.protocol.analytics.AttributeType;
import com.qsl.faar.protocol.analytics.ClientEvent;
import com.qsl.faar.protocol.analytics.EventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Asynchronously responds to place entries and exits by retrieving matching communications and notifying
 * observers.
 * <p/>
 * Errors during content retrieval are handled internally without notifying observers.
 */
public final class PlaceEventHandler implements PlaceEventListener {

  public static final SdkLogger LOG = new SdkLogger(PlaceEventHandler.class.getName());

  /**
   * Holds weak references, so observers not kept alive elsewhere drop out of notification.
   */
  public final class ObserverList extends WeakListenerList<CommunicationNotifier> {

    /**
     * Notifies all listeners that place events have arrived that relate to the communications.
     */
    public final void notifyPlaceEvent(List<InternalCommunication> communications, InternalPlaceEvent placeEvent)
            throws InterruptedException, TimeoutException {
      // If there is something to process, start by building the summary for the event.
      CommunicationBatch batch = buildPlaceData(PlaceEventHandler.this, communications, placeEvent);

      // Update the analytics.
      AnalyticsManager analytics = PlaceEventHandler.this.analytics;
      // One delivered event is sent per communication before any observer is notified.
      for (InternalCommunication communication : communications) {
        ClientEvent event = new ClientEvent();
        event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
        event.setLatitude(String.valueOf(placeEvent.getLatitude()));
        event.setLongitude(String.valueOf(placeEvent.getLongitude()));
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
        attributes.put(AttributeType.CONTENT.TRIGGER_ID.name(), placeEvent.getInternalPlace().getUuid());
        attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), UserContextEventType.PLACE.name());
        attributes.put(AttributeType.CONTENT.PLACE_EVENT_TYPE.name(), placeEvent.getEventTypeAsString());
        attributes.put(AttributeType.V2_EVENTS.VISIT_ID.name(), placeEvent.getInternalPlace().getVisitID());
        attributes.put(AttributeType.USER_CONTEXT.USER_ANALYTICS_ID.name(), analytics.getAnalyticsId());
        event.setAttributes(attributes);
        ((AnalyticsEventSender) analytics.eventSender).send(event);
      }

      // Create a callback to process the results after all callbacks have returned.
      CommunicationProcessor postProcessorCallback = new CommunicationProcessor(context.manager, communications,
              placeEvent);

      // Notify based on the type of place event.
      for (final CommunicationNotifier observer : this) {
        CompletableResult<Collection<InternalCommunication>> callback = null;
        try {
          // Only arrive and depart events reach observers; any other event type is skipped, though
          // analytics are still sent.
          if (placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.ARRIVE_EVENT)) {
            callback = postProcessorCallback.newCallback();
            observer.loadCommunications(batch, callback);
          }
          else if (placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT)) {

            callback = postProcessorCallback.newCallback();
            observer.loadScheduledCommunications(batch, callback);
          }
        }
        catch (Exception e) {
          // A failing observer does not stop the others from being notified, and its callback is
          // not awaited.
          postProcessorCallback.callbacks.remove(callback);
        }
      }

      // Trigger the callback since all callbacks have returned.
      postProcessorCallback.processCommunications();
    }

    /**
     * Notifies all listeners that new content has arrived.
     *
     * @return {@code true} if there was at least one listener; else, false
     */
    public final boolean notifyContent(List<InternalCommunication> communications) {
      boolean successfullyProcessed = false;
      for (CommunicationNotifier observer : this) {
        try {
          observer.updateCommunications(communications);
        }
        catch (Exception e) {
          // A failing observer does not stop the others from being notified.
        }
        // Counts an observer even when its update threw, so the result means an observer existed,
        // not that it succeeded.
        successfullyProcessed = true;
      }
      return successfullyProcessed;
    }

    /**
     * Collects notification builders from all listeners for the given communications.
     *
     * @param communications the communications being delivered
     * @param placeEvent the place event for the communication or null if not from a place entry or exit
     * @return the list of prepared notification entries
     */
    public final List<NotificationEntry> buildNotifications(List<InternalCommunication> communications,
                                               InternalPlaceEvent placeEvent, int notificationId) throws InterruptedException, TimeoutException {
      List<NotificationEntry> entries = new ArrayList<NotificationEntry>();
      CommunicationBatch batch = null;

      // A null place event sends each observer the plain notification call instead of the place
      // one.
      if (placeEvent != null) {
        batch = buildPlaceData(PlaceEventHandler.this, communications, placeEvent);
      }

      for (InternalCommunication communication : communications) {
        // Trigger analytics.
        AnalyticsManager analytics = PlaceEventHandler.this.analytics;
        ClientEvent clientEvent = analytics.createEvent(communication, EventType.CONTENT.CONTENT_NOTIFIED.name());
        ((AnalyticsEventSender) analytics.eventSender).send(clientEvent);

        // Get the notification from all listeners.
        List<CompletableResult<Notification.Builder>> callbacks = new ArrayList<CompletableResult<Notification
                .Builder>>();
        for (final CommunicationNotifier observer : this) {
          try {
            if (batch != null) {
              CompletableResult<Notification.Builder> result = new CompletableResult<Notification.Builder>();
              // The result is added after the call, so a throwing observer leaves no result that
              // is never completed.
              observer.showPlaceNotification(communication, batch, notificationId, result);
              callbacks.add(result);
            }
            else {
              CompletableResult<Notification.Builder> result = new CompletableResult<Notification.Builder>();
              observer.showNotification(communication, notificationId, result);
              callbacks.add(result);
            }
          }
          catch (Exception e) {
            // A failing observer does not stop the others from being asked.
          }
        }

        // Now, wait for the results.
        Notification.Builder builder = null;
        // Results are awaited in observer order and the first non-null builder is used; later ones
        // are left unread.
        for (CompletableResult<Notification.Builder> result : callbacks) {
          builder = result.get();
          if (builder != null) {
            break;
          }
        }

        // Store the generated entry.
        entries.add(new NotificationEntry(communication, builder));
      }
      return entries;
    }

    /**
     * Records delivery analytics for push and time communications and notifies all listeners of the delivery.
     */
    public final void notifyDelivered(List<InternalCommunication> communications)
            throws InterruptedException, TimeoutException {
      for (InternalCommunication communication : communications) {
        AnalyticsManager analytics = PlaceEventHandler.this.analytics;
        ClientEvent event = new ClientEvent();
        event.setType(EventType.CONTENT.CONTENT_DELIVERED.name());
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(AttributeType.CONTENT.CONTENT_ID.name(), communication.getIdentifier());
        attributes.put(AttributeType.USER_CONTEXT.USER_ANALYTICS_ID.name(), analytics.getAnalyticsId());
        UserContextEventType type = AnalyticsManager.toUserContextEventType(communication.getType());
        // Only push and time communications are reported here.
        if (type != UserContextEventType.PUSH && type != UserContextEventType.TIME) {
          continue;
        }
        attributes.put(AttributeType.CONTENT.TRIGGER_TYPE.name(), type.name());
        event.setAttributes(attributes);
        ((AnalyticsEventSender) analytics.eventSender).send(event);
      }

      // Create a callback to process the results after all callbacks have returned.
      CommunicationProcessor postProcessorCallback = new CommunicationProcessor(context.manager, communications,
              null);

      for (final CommunicationNotifier observer : this) {
        CompletableResult<Collection<InternalCommunication>> callback = postProcessorCallback.newCallback();
        try {
          observer.deliverCommunications(communications, callback);
        }
        catch (Exception e) {
          // A failing observer does not stop the others from being notified, and its callback is
          // not awaited.
          postProcessorCallback.callbacks.remove(callback);
        }
      }

      // Trigger the callback since all callbacks have returned.
      postProcessorCallback.processCommunications();
    }
  }

  /** The app's own handling of clicked communication notifications. */
  public interface CommunicationDelegate {

    /** @return true when the app handled the click itself */
    boolean handleClicked(List<InternalCommunication> communications);
  }

  public final CommunicationContext context;

  /** Handles nothing until the app sets its own. */
  public CommunicationDelegate communicationDelegate = new CommunicationDelegate() {
    @Override
    public boolean handleClicked(List<InternalCommunication> communications) {
      return false;
    }
  };

  public final ObserverList placeObservers;

  public final AppConfig settings;

  public final PrivacyProcessor gate;

  public AnalyticsManager analytics;

  /** Source of place events. */
  public PlaceEventService placeService;

  public AppForegroundBringer store;

  /**
   * Creates a place event handler.
   *
   * @param service          the service generating place events
   * @param context          the communication context to which the handler delegates work
   * @param analytics        the analytics client
   * @param settings         the SDK settings
   * @param gate             reference to the SDK settings and hardware gate
   * @param store            the foreground helper
   */
  public PlaceEventHandler(PlaceEventService service, CommunicationContext context,
                           AnalyticsManager analytics, AppConfig settings,
                           PrivacyProcessor gate, AppForegroundBringer store) {
    this.placeService = service;
    this.context = context;
    this.analytics = analytics;
    this.placeObservers = new ObserverList();

    // Listen to place event notifications.
    service.addListener(this);
    this.settings = settings;
    this.gate = gate;
    this.store = store;
  }

  public static CommunicationBatch buildPlaceData(PlaceEventHandler placeEventHandler, List<InternalCommunication> communications, InternalPlaceEvent placeEvent) {
    CommunicationBatch batch = new CommunicationBatch();
    batch.communications = communications;
    batch.place = placeEvent.getInternalPlace();
    batch.startTime = placeEvent.getArrivalTimeMillis();
    if (placeEvent.getEventType().equals(InternalPlaceEvent.InternalPlaceEventType.DEPART_EVENT)) {
      // End time is set only for departures; for arrivals it stays at its default.
      batch.endTime = placeEvent.getDepartureTimeMillis();
    }
      
    return batch;
  }

  @Override
  public final void onPlaceSearchResult(PlaceScanState scanState) {
  }

  @Override
  public final void onPlaceUpdated(InternalPlaceEvent placeEvent) {
  }

  @Override
  public final void onPlaceExited(InternalPlaceEvent placeEvent) {
    // Events are dropped when the SDK is disabled or the gate disallows it.
    if (!isEnabled()) return;
    handlePlaceEvent(placeEvent);
  }

  @Override
  public final void onPlaceEntered(InternalPlaceEvent placeEvent) {
    if (!isEnabled()) return;
    handlePlaceEvent(placeEvent);
  }

  public final void handlePlaceEvent(final InternalPlaceEvent placeEvent) {
    // Look for communications for the place event.
    ResponseCallback tap = new ResponseCallback() {

      @Override
      @SuppressWarnings("unchecked")
      public void onSuccess(Object value) {
        List<InternalCommunication> communications = (List<InternalCommunication>) value;
        try {
          // Runs on the fetch callback's thread.
          placeObservers.notifyPlaceEvent(communications, placeEvent);
        }
        catch (InterruptedException e) {
          // Restores the interrupt flag so callers up the stack can see it.
          Thread.currentThread().interrupt();
        }
        catch (TimeoutException e) {
          // Processing of this place event stops here.
        }
      }

      @Override
      public void onError(int statusCode, String message) {
        // Failures are ignored; no observers are notified.
      }
    };

    // Request the communications for the place event.
    context.fetchPlaceCommunications(placeEvent, tap);
  }

  public final void deliverCommunication(InternalCommunication communication) throws InterruptedException, TimeoutException {
    if (!isEnabled()) return;

    List<InternalCommunication> communications = new ArrayList<>();
    communications.add(communication);
    // The communication is stored with the manager before observers hear of it.
    context.manager.saveCommunications(communications);
    placeObservers.notifyDelivered(communications);
  }

  /**
   * Gets whether or not the SDK is enabled.
   *
   * @return {@code true} if the SDK is enabled; else, false
   */
  public final boolean isEnabled() {
    // Both the SDK setting and the gate must allow work.
    return settings.isSdkEnabled() && gate.isPlacesAllowed();
  }
}
