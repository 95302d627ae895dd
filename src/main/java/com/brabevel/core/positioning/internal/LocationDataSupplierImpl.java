/*
 * Bridges Android sensing to a native positioning core: BLE scan results, GPS fixes, Bluetooth
 * state changes and Play services geofence transitions are filtered or converted here and passed
 * through JNI calls on the native supplier handle. start() subscribes to app-state, configuration,
 * Bluetooth-state and GPS callbacks and starts a BLE scan schedule, and stop() undoes these. The
 * configured beacon UUID list drives both the scan filters and the UUID check applied to each
 * parsed packet, and both are rebuilt on each configuration update. Geofences are registered with
 * Play services only when fine and background location are both granted. Until then the events are
 * parked, and a permission listener retries registration later.
 */
package com.brabevel.core.positioning.internal;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.brabevel.BeaconPacketParser;
import com.brabevel.BleScanner;
import com.brabevel.ElapsedTimeTracker;

import com.brabevel.ScanSchedule;
import com.brabevel.core.bluetooth.models.RawBeaconData;
import com.brabevel.core.bluetooth.models.RawBeaconDataBuilder;
import com.brabevel.core.bluetooth.wrapper.BleScannerWrapper;
import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.GeofenceManagerConfiguration;
import com.brabevel.core.geofence.GeofenceServiceEvent;
import com.brabevel.core.management.AppStateManager;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.management.PermissionManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.internal.gps.GpsTracker;
import com.brabevel.core.positioning.internal.interfaces.LocationDataSupplier;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.receiver.BluetoothStateChangeReceiver;
import com.brabevel.core.receiver.GpsGeofenceBroadcastReceiver;
import com.brabevel.core.receiver.StartupBroadcastReceiver;
import com.brabevel.core.util.CollectionExtKt;
import com.brabevel.core.util.CppSharedPtr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationDataSupplierImpl
		implements BleScannerWrapper.Listener,
		LocationDataSupplier,
		AppStateManager.Listener,
		BluetoothStateChangeReceiver.Listener,
		GpsGeofenceBroadcastReceiver.Listener,
		ConfigurationManager.Listener,
		GpsTracker.Listener {

	static {
		// The native methods declared below resolve against this library, so it is loaded when the
		// class is initialised, before any instance can call them.
		System.loadLibrary("multiplatform");
	}

	// global dependencies
	private final CppSharedPtr nativeSupplier;
	private final Context context;
	private final GpsTracker gpsTracker;
	private final AppStateManager appStateManager;
	private final BleScanner bleScanner;
	private final ConfigurationManager configurationManager;

	// background geofencing - configuration reference

	private GeofenceManagerConfiguration geofenceConfiguration;

	// beacons and geofences containers
	private final ArrayList geofences = new ArrayList();
	/**
	 * Holds events parked while 'Always' location is missing; it is emptied when registration goes
	 * ahead with permission.
	 */
	final ArrayList geofenceEvents = new ArrayList();
	/**
	 * Rebuilt in place by rebuildScanFilters and handed to each new scan schedule in
	 * updateScanPeriods.
	 */
	private final ArrayList scanFilters = new ArrayList();
	/**
	 * Configured UUID strings as given; a parsed beacon is accepted only if its UUID equals one of
	 * these upper-cased.
	 */
	private final ArrayList beaconUuids = new ArrayList();

	// map of events by id
	private final HashMap eventsById;

	// indicators
	private int appState;
	/**
	 * Guards start and stop against running twice; both methods are also synchronized, so the
	 * check and the set happen together.
	 */
	private final AtomicBoolean running;

	// pending intents and clients
	private PendingIntent geofencePendingIntent;
	private final GeofencingClient geofencingClient;
	/**
	 * Filled lazily by getBluetoothAdapter and kept once non-null.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * A single instance, so each missing-permission attempt adds the same object and it can later
	 * remove itself.
	 */
	private final PermissionManager.Listener permissionListener;
	private final CppSharedPtr wrapperLocationDataSupplier;

	public LocationDataSupplierImpl(CppSharedPtr nativeSupplier,
									Context context,
									ConfigurationManager globalConfigurationManager,
									ConfigurationManager configurationManager,
									AppStateManager appStateManager,
									GpsTracker gpsTracker,
									BleScanner bleScanner) {
		// Built first so the listener exists before any registration call needs it.
		this.permissionListener = new GeofencePermissionListener(this);
		this.nativeSupplier = nativeSupplier;
		this.context = context;
		this.configurationManager = configurationManager;
		this.appStateManager = appStateManager;
		this.gpsTracker = gpsTracker;
		// Initial geofence scan periods come from the global manager passed here;
		// onConfigurationUpdate later rereads them from configurationManager instead.
		this.geofenceConfiguration = globalConfigurationManager.getGlobalConfiguration().getGeofenceManagerConfiguration();
		this.running = new AtomicBoolean(false);
		this.bleScanner = bleScanner;
		this.eventsById = new HashMap();
		// The native side receives this instance along with the core handle; the returned handle
		// is stored, while the JNI feeds below all use nativeSupplier.
		this.wrapperLocationDataSupplier = createAndSetNativeLocationDataSupplier0(nativeSupplier, this);
		this.geofencingClient = LocationServices.getGeofencingClient(context);
		// Must run after configurationManager is assigned, since it reads the global
		// configuration; it fills the filters and UUID list before start() is called.
		this.rebuildScanFilters();
	}

	/**
	 * Bluetooth scanning - feed scan result to core
	 */
	@Override
	public final void onScanResult(final ScanResult result) {
		// getScanRecord() can be null for some results, and those are skipped.
		if (result.getScanRecord() == null) {
			return;
		}
		handleBeaconScan(result.getRssi(), result.getScanRecord().getBytes());
	}

	/**
	 * Android O background scanner - feed scan results into internal scanning pipeline
	 */
	@Override
	public final void processBackgroundLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Background scans arrive as a raw record and go through the same parse and UUID check as
		// foreground results.
		handleBeaconScan(rssi, scanRecord);
	}

	/**
	 * Bluetooth scanning - every scanner needs to know when scanning cycle has ended
	 */
	@Override
	public final void onCycleEnd() {
	}

	/**
	 * Startup handler
	 */
	public synchronized void start() {
		if (this.running.get()) {
			Plog.v("Bluetooth Adapter Wrapper is already started.");
			return;
		}
		this.running.set(true);

		// listen to app state changes
		this.appStateManager.addListener(this);

		// listen to configuration updates
		this.configurationManager.addListener(this);

		// update app state
		this.appState = this.appStateManager.getAppState();

		// initialize BLE scan periods
		this.updateScanPeriods();

		// set scan filters
		this.rebuildScanFilters();

		// start bluetooth state receiver if BT is supported
		try {
			// A null adapter means Bluetooth is unsupported or no manager is available yet; only
			// the state receiver is skipped.
			if (this.getBluetoothAdapter() != null) {
				BluetoothStateChangeReceiver.getInstance().addListener(this.context, this);
			} else {
				Plog.w("BT is not supported, can't register bluetooth state change listener");
			}
		} catch (final Exception ex) {
			// Failures are only logged, so the GPS tracker below still starts.
			Plog.e("Exception while trying to start location data supplier, bluetoothStateReceiver - " + ex.getMessage());
		}

		// start the GPS tracker
		this.gpsTracker.addListener(this);
		this.gpsTracker.start();

	}

	/**
	 * Stop pipeline
	 */
	public synchronized void stop() {
		// Calling stop twice, or before start, just logs and returns.
		if (!this.running.get()) {
			Plog.v("Bluetooth Adapter Wrapper is already stopped.");
			return;
		}
		this.running.set(false);

		// stop listening to app state changes
		this.appStateManager.removeListener(this);

		// stop scanner
		this.bleScanner.stopScanning(this);

		// stop listening to configuration updates
		this.configurationManager.removeListener(this);

		// remove bluetooth state listener
		if(this.getBluetoothAdapter() != null) {
			// Registration may have been skipped or failed in start(), so an unregistered receiver
			// is expected and only logged.
			try {
				BluetoothStateChangeReceiver.getInstance().removeListener(this.context, this);
			} catch (final IllegalArgumentException iae) {
				Plog.w("BT status receiver is not registered - cannot unregister : " + iae);
			}
		}

		// stop gps tracker
		this.gpsTracker.removeListener(this);
		this.gpsTracker.stop();

	}

	/**
	 * Update states handler
	 */
	@Override
	public final void onAppStateManagerChangeState(int currentState, int previousState) {
		// Stored before updateScanPeriods because that method picks the foreground or background
		// schedule from this field.
		this.appState = currentState;
		updateScanPeriods();
	}

	/**
	 * geofence event handler
	 */
	@Override
	public final void onGeofenceEvent(final List identifiers, final int transitionEvent) {
		for (final String identifier: (List<String>) identifiers) {
			// Identifiers with no stored event are skipped.
			if (eventsById.containsKey(identifier)) {
				final GeofenceServiceEvent geofenceEvent = (GeofenceServiceEvent) this.eventsById.get(identifier);
				if (geofenceEvent == null) {
					continue;
				}
				// Enter maps to event type 0 and exit to 1; any other transition keeps the event's
				// previous type, and the event is still advertised.
				if (transitionEvent == Geofence.GEOFENCE_TRANSITION_ENTER) {
					geofenceEvent.setEventType(0);
				} else if (transitionEvent == Geofence.GEOFENCE_TRANSITION_EXIT) {
					geofenceEvent.setEventType(1);
				}
				advertiseGeofenceEvent0(this.nativeSupplier, geofenceEvent);
			}
		}
	}

	/**
	 * GPS callback - feed location to core
	 */
	@Override
	public final void onGpsLocationReceived(final Location location) {
		// Only position, accuracy and the fix time in milliseconds are forwarded; altitude, speed
		// and bearing are dropped.
		feedGpsData0(this.nativeSupplier,
				location.getLatitude(),
				location.getLongitude(),
				location.getAccuracy(),
				location.getTime());
	}

	/**
	 * get service state for LocationDataSupplier
	 */
	@Override
	public PositioningTypes.PositioningServiceState getState() {

		// check appropriate permissions
		if (ContextCompat.checkSelfPermission(this.context.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Checks run in the order permission, hardware, adapter state, so a device without
			// coarse location permission reports NotAuthorised even if it has no Bluetooth.
			return PositioningTypes.PositioningServiceState.PositioningServiceNotAuthorised;
		}

		// check BT support
		if (this.getBluetoothAdapter() == null) {
			return PositioningTypes.PositioningServiceState.PositioningServiceUnsupportedHardware;
		}

		// check BT state
		if (this.getBluetoothAdapter().isEnabled()) {
			// The adapter is cached by the first call, so this second call returns the same
			// non-null adapter.
			return PositioningTypes.PositioningServiceState.PositioningServiceOK;
		} else {
			return PositioningTypes.PositioningServiceState.PositioningServiceNoBluetooth;
		}
	}

	/**
	 * bluetooth corruption callback
	 */
	@Override
	public final void onBluetoothCorrupted() {
		// Corruption and restoration only push a state to the core; scanning is not restarted
		// here.
		advertiseBeaconDataServiceState0(this.nativeSupplier, PositioningTypes.PositioningServiceState.PositioningServiceError);
	}

	/**
	 * bluetooth restored callback
	 */
	@Override
	public final void onBluetoothRestored() {
		advertiseBeaconDataServiceState0(this.nativeSupplier, PositioningTypes.PositioningServiceState.PositioningServiceOK);
	}

	/**
	 * bluetooth state change callback
	 */
	@Override
	public final void onBluetoothStateChanged(int newState) {
		// Transitional states such as turning on or turning off report Unknown; only STATE_OFF and
		// STATE_ON map to a definite state.
		PositioningTypes.PositioningServiceState serviceState = PositioningTypes.PositioningServiceState.PositioningServiceUnknown;
		if (newState == BluetoothAdapter.STATE_OFF) {
			serviceState = PositioningTypes.PositioningServiceState.PositioningServiceNoBluetooth;
		} else if (newState == BluetoothAdapter.STATE_ON) {
			serviceState = PositioningTypes.PositioningServiceState.PositioningServiceOK;
		}
		advertiseBeaconDataServiceState0(this.nativeSupplier, serviceState);
	}

	/**
	 * Start background scanning for Android O
	 */
	@Override
	public final void startAndroidOBackgroundScan() {
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
		try {
			// This path fetches a fresh adapter each time rather than using the cached one from
			// getBluetoothAdapter.
			PermissionManager permissionManager = Pointr.getPointr().getPermissionManager();
			final BluetoothManager bluetoothManager = permissionManager.getBluetoothManager();
			if (bluetoothManager == null) {
				Plog.w("Cannot access bluetooth manager");
				return;
			}
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			if (adapter == null) {
				Plog.w("Failed to construct a BluetoothAdapter");
				return;

			}
			if (!adapter.isEnabled()) {
				Plog.w("Failed to start background scan on Android O: BluetoothAdapter is not enabled");
				return;
			}
			BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
			if (leScanner != null){
				// Without BLUETOOTH_SCAN the scan is not started and only a warning is logged.
				if ( ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
					// Results are delivered as broadcasts to StartupBroadcastReceiver, and the
					// extra marks them as coming from this scan.
					Intent intent = new Intent(this.context, StartupBroadcastReceiver.class);
					intent.putExtra("o-scan", true);
					// Request code 0 and FLAG_UPDATE_CURRENT make this the same PendingIntent that
					// stopAndroidOBackgroundScan rebuilds, which is how the platform finds the
					// scan to stop.
					PendingIntent callbackIntent = PendingIntent.getBroadcast(this.context, 0, intent,
							PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					// Null filters deliver every advertisement; UUID matching happens later in
					// handleBeaconScan. A return of 0 means the scan started.
					int result = leScanner.startScan(null, settings, callbackIntent);
					if (result != 0) {
						Plog.e("Failed to start background scan on Android O.  Code: " + result);
					} else {
						Plog.v("Started passive beacon scan");
					}
				} else {
					Plog.w("BLUETOOTH_SCAN permission not granted yet");
				}
			} else {
				Plog.e("Failed to start background scan on Android O: scanner is null");
			}
		}
		catch (SecurityException e) {
			// The narrower exceptions are caught before RuntimeException only to log distinct
			// messages; nothing is rethrown.
			Plog.e("SecurityException making Android O background scanner");
		}
		catch (NullPointerException e) {
			Plog.e("NullPointerException starting Android O background scanner : " + e);
		}
		catch (RuntimeException e) {
			Plog.e("Unexpected runtime exception starting Android O background scanner : " + e);
		}
	}

	/**
	 * Stop background scanning for Android O
	 */
	@Override
	public final void stopAndroidOBackgroundScan() {
		try
		{
			PermissionManager permissionManager = Pointr.getPointr().getPermissionManager();
			final BluetoothManager bluetoothManager = permissionManager.getBluetoothManager();
			if (bluetoothManager == null) {
				Plog.w("Cannot access bluetooth manager");
				return;
			}
			BluetoothAdapter adapter = bluetoothManager.getAdapter();
			if (adapter == null) {
				Plog.w("Failed to construct a BluetoothAdapter");
				return;

			}
			// With Bluetooth off the method returns without calling stopScan.
			if (!adapter.isEnabled()) {
				Plog.w("BluetoothAdapter is not enabled");
				return;
			}
			BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
			// A null scanner returns silently here, unlike the start path, which logs an error.
			if (leScanner != null) {
				if ( ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
					// Intent equality ignores extras, but the component and request code must
					// match the start call for stopScan to find the scan.
					Intent intent = new Intent(this.context, StartupBroadcastReceiver.class);
					intent.putExtra("o-scan", true);
					PendingIntent callbackIntent = PendingIntent.getBroadcast(this.context, 0, intent,
							PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
					leScanner.stopScan(callbackIntent);
				} else {
					Plog.w("BLUETOOTH_SCAN permission not granted yet");
				}
			}
		}
		catch (SecurityException e)
		{
			Plog.e("SecurityException stopping Android O background scanner");
		}
		catch (NullPointerException e)
		{
			Plog.e("NullPointerException stopping Android O background scanner :" + e);
		}
		catch (RuntimeException e) {
			Plog.e("Unexpected runtime exception stopping Android O background scanner :" + e);
		}
	}

	/**
	 *  handle configuration change event
	 */
	@Override
	public final void onConfigurationUpdate() {

		// read global configuration
		final Configuration configuration = this.configurationManager.getGlobalConfiguration();

		// set scan filters
		this.rebuildScanFilters();

		// store configurations
		this.geofenceConfiguration = configuration.getGeofenceManagerConfiguration();

		// update scan schedules
		this.updateScanPeriods();

	}

	/**
	 * register geofence events with Google Play services geofencing
	 */
	public void registerGeofenceEventsToGoogle(final List<GeofenceServiceEvent> geofenceEvents){

		// Registration proceeds only when both fine and background location are granted; coarse
		// location alone takes the parking path.
		boolean _temp = ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
								== PackageManager.PERMISSION_GRANTED ;


		Plog.v("Registering to: " + geofenceEvents.size() + " geofence events.");
		if(!_temp){
				// The events are parked for the permission listener, and locally built geofences
				// are dropped, but nothing already registered with Play services is removed on
				// this path.
				this.geofenceEvents.clear();
				this.geofenceEvents.addAll(geofenceEvents);
				Plog.w("Gps Geofencing wont work, you have to give 'Always' permission to location.");
				this.geofences.clear();
				Pointr.getPointr().getPermissionManager().addListener(permissionListener);
				return;
		}

		// remove old registered events
		this.removeGeofences();
		// clear containers
		this.geofences.clear();
		// The map is rebuilt from scratch, so transitions for ids from an earlier call no longer
		// resolve to an event.
		this.eventsById.clear();
		this.geofenceEvents.clear();

		 // Each event becomes a circle whose request id is its id as a string, which never expires
		 // and fires on both enter and exit; the radius is narrowed to float.
		 for(final GeofenceServiceEvent event: geofenceEvents) {
			 // geofence builder
			 final Geofence.Builder builder = new Geofence.Builder()
					 .setRequestId(String.valueOf(event.getId()))
					 .setCircularRegion(event.getGeoCircle().getLat(),
							 event.getGeoCircle().getLon(),
							 (float) event.getGeoCircle().getRadius())
					 .setExpirationDuration(Geofence.NEVER_EXPIRE)
					 .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
			 // add geofence to be registered
			 this.geofences.add(builder.build());
			 // add event to map
			 this.eventsById.put(event.getId(), event);
		 }
		// event geofences
		if (this.geofences.isEmpty()) {
			// Reached when the input list is empty; old geofences and the static listener were
			// already removed above, so no geofencing stays active.
			Plog.w("No geofences to register. Will not do geofencing");
			return;
		}
		// add static listener
		GpsGeofenceBroadcastReceiver.addStaticListener(this);
		// register geofences
		this.geofencingClient.addGeofences(
				this.buildGeofencingRequest(),
				this.getGeofenceApi()
		).addOnSuccessListener(result -> Plog.v("Geofences added"))
				.addOnFailureListener(ex -> Plog.w("Exception while adding geofences - " + ex.getMessage()));
	}

	/**
	 * feed beacon data through JNI to core
	 */
	public final void feedBeaconData(final RawBeaconData beaconData) {
		feedBeaconData0(this.nativeSupplier, beaconData);
	}

	/**
	 * native method calls
	 */
	private native void advertiseBeaconDataServiceState0(final CppSharedPtr clientWeakRef, final PositioningTypes.PositioningServiceState serviceState);

	private native void advertiseGeofenceEvent0(final CppSharedPtr clientWeakRef, final GeofenceServiceEvent geofenceEvent);

	/**
	 * Returns the native handle kept in wrapperLocationDataSupplier.
	 */
	private native CppSharedPtr createAndSetNativeLocationDataSupplier0(final CppSharedPtr clientWeakRef, final LocationDataSupplierImpl locationDataSupplier);

	private native void feedBeaconData0(final CppSharedPtr clientWeakRef, final RawBeaconData scanRecord);

	private native void feedGpsData0(final CppSharedPtr clientWeakRef, final double latitude, final double longitude, final float accuracy, final long timeMs);

	/**
	 * unified beacon scan callback method
	 */
	private void handleBeaconScan(final int rssi, final byte[] scanRecord) {
		// parse beacon packet
		final HashMap beaconData = BeaconPacketParser.parseBeaconPacket(scanRecord);
		// The parser returns null for records it cannot read as a beacon, and such scans are
		// dropped.
		if (beaconData == null) {
			Plog.v("No beacon parsed. Stop processing scan result");
			return;
		}
		final RawBeaconDataBuilder builder = new RawBeaconDataBuilder();
		// The parser's map uses string keys; the UUID must be a non-empty string to continue.
		final String uuid = (String) beaconData.get("kPTRUuidKey");
		if (TextUtils.isEmpty(uuid)) {
			Plog.w("UUID is empty. Can't process scan result");
			return;
		}
		{
			// With no configured UUIDs every beacon is ignored, and the no-match message below is
			// still logged.
			if (this.beaconUuids.isEmpty()) {
				Plog.e("Configuration UUID list is empty - will ignore beacon reading");
			} else {
				for (final String compatibleUuid: (ArrayList<String>) this.beaconUuids) {
					// Only the configured value is upper-cased, so a configured "abcd…" matches a
					// parsed "ABCD…", but a lower-case parsed UUID never matches.
					if (uuid.equals(compatibleUuid.toUpperCase())) {

						// Metadata is all-or-nothing: if firmware, battery or unique name is null
						// or empty, all three are left out.
						Boolean metadataFetchingFailed = false;

						final ArrayMap beaconMetaData = new ArrayMap();

						final Object firmwareVersion = beaconData.get("kPTRFirmwareKey");
						if (firmwareVersion != null && !firmwareVersion.equals("")) {
							beaconMetaData.put("kPTRFirmwareKey", firmwareVersion.toString());
						} else {
							metadataFetchingFailed = true;
						}

						final Object batteryLevel = beaconData.get("kPTRBatteryKey");
						if (batteryLevel != null && !batteryLevel.equals("")) {
							beaconMetaData.put("kPTRBatteryKey", batteryLevel.toString());
						} else {
							metadataFetchingFailed = true;
						}

						final Object uniqueName = beaconData.get("kPTRUniqueNameKey");
						if (uniqueName != null && !uniqueName.equals("")) {
							beaconMetaData.put("kPTRUniqueNameKey", uniqueName.toString());
						} else {
							metadataFetchingFailed = true;
						}

						// For example, firmware "1.0" and battery "80" present with an empty
						// unique name leaves only the tx power entry in the map.
						if (metadataFetchingFailed) {
							beaconMetaData.remove("kPTRUniqueNameKey");
							beaconMetaData.remove("kPTRBatteryKey");
							beaconMetaData.remove("kPTRFirmwareKey");
						}

						// Tx power is always put, even after a metadata failure, and the cast
						// means the parser must supply it as a String or null.
						beaconMetaData.put("kPTRTxPowerKey", (String) beaconData.get("kPTRTxPowerKey"));

						// Major and minor are read as Short values; the timestamp is wall-clock
						// time at parse, not the scan's own time.
						final RawBeaconData data = builder
							.setUuid(uuid)
							.setRssi(rssi)
							.setMajor(((Short) beaconData.get("kPTRMajorKey")).shortValue())
							.setMinor((Short) beaconData.get("kPTRMinorKey"))
							.setMetadata(beaconMetaData)
							.setTimestamp(System.currentTimeMillis())
							.build();
						// record last activity timestamp
						ElapsedTimeTracker.getInstance().updateTimestamp();
						Plog.v("Feeding beacon: " + data.getUuid() + " " + data.getMajor() + "x" + data.getMinor() + " " + data.getRssi() + "dBm");
						// feed beacon data natively
						feedBeaconData(data);
						// The first matching UUID ends processing, so a scan result is fed at most
						// once.
						return;
					}
				}
			}
			// Reached both on no match and when the UUID list is empty.
			Plog.v("Doesn't match UUID's: " + uuid);
		}
	}

	/**
	 * remove geofences from gms
	 */
	private void removeGeofences() {
		// Removal is keyed by the PendingIntent, so every geofence added with getGeofenceApi's
		// intent is removed whatever its id; the result is only logged.
		GpsGeofenceBroadcastReceiver.removeStaticListener(this);
		this.geofencingClient.removeGeofences(this.getGeofenceApi())
				.addOnSuccessListener(result -> Plog.i("Geofences removed"))
				.addOnFailureListener(ex -> Plog.w("Geofences could not be removed. Error = " + ex.getMessage()));
	}

	private void updateScanPeriods() {

		final Pointr pointr = Pointr.getPointr();

		// Returns without touching the scanner if the shared instance or its configuration manager
		// is missing.
		if (pointr == null || pointr.getConfigurationManager() == null) {
			Plog.w("Pointr isn't started. Won't update BLE scan periods.");
			return;
		}
		// The flag is read from the shared instance's configuration manager, not from the one this
		// object was given.
		final boolean isCoreLocationEnabled = pointr.getConfigurationManager().getGlobalConfiguration().getPositionManagerConfiguration().getIsCoreLocationEnabled();
		// When disabled, any schedule already running is left as it is.
		if (!isCoreLocationEnabled) {
			Plog.w("isCoreLocationEnabled is set to false. Won't update BLE scan periods.");
			return;
		}

		final ScanSchedule scanSchedule;
		// app state 3 is the background state
		if (this.appState == 3) {
			Plog.v("get the le scanner to background.");
			scanSchedule = new ScanSchedule(this.geofenceConfiguration.getScanPeriodBackground(),
					this.geofenceConfiguration.getBetweenScanPeriodBackground(),
					this.scanFilters);
		} else {
			Plog.v("get the le scanner to foreground.");
			scanSchedule = new ScanSchedule(this.geofenceConfiguration.getScanPeriodForeground(),
					this.geofenceConfiguration.getBetweenScanPeriodForeground(),
					this.scanFilters);
		}
		// Each call builds a fresh schedule from the current periods and filters and hands it to
		// the scanner with this object as listener.
		this.bleScanner.startScanning(scanSchedule, this);
	}

	private void rebuildScanFilters() {
		final ArrayList beaconRegionFilters = new ArrayList();
		final Configuration configuration = this.configurationManager.getGlobalConfiguration();
		final List uuidList = configuration.getSdkConfiguration().getUuidList();

		for (final String uuidString: (List<String>) uuidList) {
			try {
				// A malformed UUID is logged and skipped; for example, one valid and one malformed
				// entry yield one service filter plus the manufacturer filter below, two in total.
				beaconRegionFilters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(uuidString)).build());
			} catch (final Exception ex) {
				Plog.e("Beacon UUID: " + uuidString + " is not in correct format. " + ex.getLocalizedMessage());
			}
		}

		// An empty data array with manufacturer id 0x004C accepts any advertisement carrying that
		// id, whatever its payload, and ensures at least one filter exists even with no UUIDs.
		final byte[] manufacturerData = new byte[0];
		beaconRegionFilters.add(
				new ScanFilter.Builder()
						.setManufacturerData(0x004C, manufacturerData)
						.build());

		// Contents are replaced in place under the list's own lock, so the same list objects stay
		// referenced.
		synchronized (this.scanFilters) {
			CollectionExtKt.replaceAll(this.scanFilters, beaconRegionFilters);
		}
		synchronized (this.beaconUuids) {
			// beaconUuids receives every configured string, including ones rejected as filters
			// above.
			CollectionExtKt.replaceAll(this.beaconUuids, uuidList);
		}
	}

	private BluetoothAdapter getBluetoothAdapter() {
		try {
			// A null result is not cached, so later calls try again.
			if (this.bluetoothAdapter == null) {
				final PermissionManager permissionManager = Pointr.getPointr().getPermissionManager();
				if (permissionManager == null) {
					return null;
				}
				final BluetoothManager bluetoothManager = permissionManager.getBluetoothManager();
				if (bluetoothManager == null) {
					return null;
				}
				this.bluetoothAdapter = bluetoothManager.getAdapter();
				if (this.bluetoothAdapter == null) {
					Plog.w("Failed to construct a BluetoothAdapter");
				}
			}
		} catch (final SecurityException e) {
			// A SecurityException leaves the field unset, and null is returned.
			Plog.e("Cannot construct bluetooth adapter.  Security Exception");
		}
		return bluetoothAdapter;
	}

	private PendingIntent getGeofenceApi() {
		// Cached so that adding and removing geofences use the same PendingIntent.
		if(geofencePendingIntent == null){
			final Intent intent = new Intent(this.context, GpsGeofenceBroadcastReceiver.class);
			intent.setAction("startGpsGeofencing");

			// FLAG_MUTABLE lets the platform fill in the transition details when a geofence fires,
			// and request code 0 with the fixed action keeps the intent identity stable.
			geofencePendingIntent =
					PendingIntent.getBroadcast(
							context,
							0,
							intent,
							PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return geofencePendingIntent;
	}

	private GeofencingRequest buildGeofencingRequest() {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With INITIAL_TRIGGER_ENTER, a device already inside a circle when it is registered gets
		// an enter transition straight away.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		// The request gets a copy of the list, so later clears of geofences do not affect it.
		builder.addGeofences(new ArrayList(this.geofences));
		return builder.build();
	}

}
