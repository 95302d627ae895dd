package com.ralrelix.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.core.app.JobIntentService;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.internal.push.PushHandlerService;
import com.ralrelix.sdk.communication2.CommunicationConverter;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Implementation of {@link PushRegistrationHandler}.
 * 
 */
public final class PushRegistrar implements PushRegistrationHandler {
	/**
	 * Logger.
	 */
	public static final ComponentLogger log = new ComponentLogger(PushRegistrar.class.getName());

	/**
	 * Stubbed logger.
	 */
	public static final SdkLogger trace = new SdkLogger(PushRegistrar.class.getName());

	/**
	 * Application context.
	 */
	public Context context;

	/**
	 * Runtime dependency checker.
	 */
	public DependencyChecker dependencies;

	/**
	 * Push configuration.
	 */
	public PushConfig config;

	/**
	 * Push "mode" selector for Push messaging.
	 */
	public PushModeResolver serviceState;

	/**
	 * Constructor.
	 * 
	 * @param appContext
	 *            application context
	 * @param pushConfig
	 *            push api configuration properties
	 * @param dependencyChecker
	 *            push api class availability checks
	 * @param serviceStateResolver
	 *            push mode resolver
	 */
	public PushRegistrar(final Context appContext, final PushConfig pushConfig, final DependencyChecker dependencyChecker,
			final PushModeResolver serviceStateResolver) {
		context = appContext;
		config = pushConfig;
		dependencies = dependencyChecker;
		serviceState = serviceStateResolver;

		// Runs during construction, so a stored sender id queues migration work before any other
		// method can be called.
		migratePush(context, config);
	}

	@Override
	public boolean handleMessage(final RemoteMessage message, final Context context) {
		final boolean handled;
		if (message == null) {
			handled = false;
		} else {
			// Only the data payload is inspected; a notification-only message yields an empty or
			// null map and is not handled.
			final Map<String, String> dataEntries = message.getData();
			if (dataEntries == null) {
				// no data payload
				trace.info("Received a push, but no data was found");
				handled = false;
			} else {
				CommunicationConverter.logger.info("Inspecting Push data: {}", JsonMapper.toString(dataEntries, 4));
				InternalCommunication communication = null;
				try {
					// "NT" selects the communication kind: instant ("IC") or time-triggered ("TC")
					final String notificationType = dataEntries.get("NT");
					InternalCommunication parsed = null;
					if (notificationType != null) {
						InternalCommunication.CommunicationType type = null;
						if ("IC".equals(notificationType)) {
							type = InternalCommunication.CommunicationType.INSTANT_PUSH;
						} else if ("TC".equals(notificationType)) {
							type = InternalCommunication.CommunicationType.TIME_TRIGGERED;
						}
						if (type != null) {
							parsed = new InternalCommunication();
							parsed.setType(type);
						}
					}
					if (parsed != null) {
						CommunicationConverter.fillFromMap(dataEntries, parsed);
						CommunicationConverter.readCommunicationJson(dataEntries, parsed);
					}
					communication = parsed;
				} catch (final Exception e) {
					// nope, not for us
				}
				if (communication == null) {
					// we had data entities but no communication identifier was found
					trace.info("Push did not contain a Gimbal Communication");
					handled = false;
				} else {
					// The message is still reported as handled when push is disabled, so it is
					// consumed and not passed to another handler.
					if (!config.preferences.isPushEnabled()) {
						trace.warn("Push handling is disabled, skipping communication processing");
					} else {
						// pass it off to the PushHandlerService
						trace.info("Pushing Communications to PushHandlerService");

						final Intent pushMessageIntent = new Intent(context, PushHandlerService.class);
						pushMessageIntent.setAction("com.ralrelix.internal.push.action.PROCESS_PUSH");
						pushMessageIntent.putExtra("com.ralrelix.internal.push.extra.INTERNAL_COMMUNICATION", communication);
						// Every PushHandlerService job uses job id 1001; the id must be the same
						// for all work enqueued to that service.
						JobIntentService.enqueueWork(context, PushHandlerService.class,
							1001, pushMessageIntent);
					}

					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * Checks for availability of the SDK's Firebase listener service.
	 * 
	 * @return true if component is missing
	 */
	public boolean isServiceMissing() {
		final PackageManager pm = context.getPackageManager();
		ServiceInfo service;
		try {
			service = pm
				.getServiceInfo(new ComponentName(context, "com.ralrelix.internal.push.FcmListenerService"),
					PackageManager.GET_DISABLED_COMPONENTS);
		} catch (final PackageManager.NameNotFoundException e) {
			trace.info("Failed to locate {}", "com.ralrelix.internal.push.FcmListenerService");
			service = null;
		}
		if (service == null) {
			return true;
		}
		trace.info("Gimbal's Firebase listener is available");
		return false;
	}

	/**
	 * Enables or disables the internal message listening service.
	 * 
	 * @param enabled
	 *            true to enable push messaging; false to disable push messaging
	 * @return post-operation enabled state
	 */
	public boolean setListenerEnabled(final boolean enabled) {
		final PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the running process alive when the component state changes.
		final int newState = (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		trace.info("Toggling listener service component: {}", newState);
		try {
			pm.setComponentEnabledSetting(new ComponentName(context, "com.ralrelix.internal.push.FcmListenerService"), newState,
				PackageManager.DONT_KILL_APP);
		} catch (final Exception e) {
			trace.warn("Failed to toggle Firebase message listener service", e);
			return false;
		} finally {
			// Runs in finally so the mode cache is cleared even when toggling fails; the next
			// getMode call then re-inspects the manifest.
			synchronized (serviceState) {
				// reset mode so listener settings are applied
				serviceState.mode = 0;
			}
		}
		// Returns the requested state only on success; false is returned on failure even when
		// disabling was asked for.
		return enabled;
	}

	/**
	 * Enables or disables push messaging.
	 * 
	 * The setting is persisted, then the SDK listener is enabled or disabled depending on the detected push mode.
	 * 
	 * @param enabled
	 *            true to enable push messaging
	 */
	@Override
	public void setPushEnabled(final boolean enabled) {
		PushProperties properties = config.preferences.getPushProperties();
		// Clearing the sender id when the flag changes means migratePush will not queue migration
		// on a later startup.
		if (config.differs(properties.getEnabled(), enabled)) {
			// force state enabled change - clear any other setting associated with push notifications
			properties.setEnabled(enabled);
			properties.setSenderId(null);
			config.preferences.setPushProperties(properties);
		}

		synchronized (serviceState) {
			// reset resolver mode so decisions are made
			serviceState.mode = 0;
		}
		// The mode is recomputed right after the reset, so this switch reflects the current
		// listener state.
		switch (PushModes.ordinal(serviceState.getMode())) {
			case 0:
				if (enabled) {
					enablePush();
				} else if (!isServiceMissing()) {
					setListenerEnabled(false);
				}

				break;
			case 1:
			case 3:
				if (enabled) {
					enablePush();
				} else {
					trace.info("Bye bye push service (0) :(");
					if (!isServiceMissing()) {
						setListenerEnabled(false);
					}
				}
				break;
			// An app-level base FirebaseMessagingService is left untouched; the SDK neither
			// enables nor disables its own listener.
			case 2:
				log.info(
					"App-level FirebaseMessagingService detected.\n"
							+ "It must delegate to CommunicationManager for time-based Communications to function.");
				break;
			// Mode 4 (no handler resolved) is expected to land here unless PushModes.ordinal maps
			// it elsewhere.
			default:
				trace.error("Unknown behavior for push");
		}
	}

	/**
	 * Turns on push messaging.
	 * 
	 * This method is called only when enabling push messaging.
	 */
	public void enablePush() {
		// Enabling requires both the declared listener and Firebase; the token is requested only
		// after the listener is actually enabled.
		if (!isServiceMissing()) {
			if (dependencies.isFirebaseAvailable(false)) {
				if (setListenerEnabled(true)) {
					final Intent acquireTokenIntent = new Intent(context, PushHandlerService.class);
					acquireTokenIntent.setAction("com.ralrelix.internal.push.action.ACQUIRE_TOKEN");
					JobIntentService.enqueueWork(context, PushHandlerService.class,
						1001, acquireTokenIntent);
				}
			} else {
				log.error("Missing Firebase Dependency");
				log.error("Failed to enable push messaging -- time-based Communicates will not be received");
			}
		} else {
			log.info("Gimbal's Firebase message listener service is not declared in AndroidManifest");
			log.info("Failed to enable push messaging -- time-based Communicates will not be received");
		}
	}

	/**
	 * Handles push service implementation migration on startup.
	 * 
	 * @param context
	 *            application context
	 * @param config
	 *            push configuration settings
	 */
	public void migratePush(final Context context, final PushConfig config) {
		PushProperties psuPros = config.preferences.getPushProperties();
		if (psuPros.getSenderId() != null) {
			final Intent migratePushIntent = new Intent(context, PushHandlerService.class);
			migratePushIntent.setAction("com.ralrelix.internal.push.action.MIGRATE_PUSH");
			JobIntentService.enqueueWork(context, PushHandlerService.class,
				1001, migratePushIntent);
		}
	}
}
