/*
 * Applies state changes to stored pickups. Each public action runs a state-machine transition
 * inside a store edit session, writes and emits the pickup if its state changed, and then updates
 * the location binding. Place enter and exit events from the location listener arrive through the
 * listener field as setArrived calls. A transition that leaves the state unchanged is logged as
 * invalid and the session is aborted, so nothing is written.
 */
package com.ralrelix.sdk.pickup;

import android.content.Context;

import androidx.work.WorkManager;

import com.ralrelix.android.OnTheWayService;
import com.ralrelix.android.Pickup;
import com.ralrelix.android.PickupManager;
import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.internal.orders.PickupPlace;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.BreadcrumbStore;

import java.io.IOException;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PickupMonitor {
	public static final SdkLogger LOG = new SdkLogger(PickupMonitor.class.getName());
	public static final ComponentLogger WARN_LOG = new ComponentLogger(PickupMonitor.class.getName());
	public final Context context;
	public final PickupStore pickupStore;
	public final PickupStateMachine stateMachine;
	public final LocationMonitor locationMonitor;
	public final WorkManager workManager;

	/**
	 * Registered with the location listener in the constructor.
	 */
	public final PickupListener listener = new PickupListener() {
		@Override
		public void onPlaceEntered(final InternalPickup pickup, final PickupPlace place) {
			LOG.d("Pickup {} arrived: {}", pickup.getPickupUuid(), place.getName());
			setArrived(pickup.getPickupUuid(), true);
		}

		@Override
		public void onPlaceExited(final InternalPickup pickup) {
			LOG.d("Pickup {} left", pickup.getPickupUuid());
			setArrived(pickup.getPickupUuid(), false);
		}
	};

	/**
	 * One unit of work in an edit session: true makes runInTransaction commit, false makes it
	 * abort.
	 */
	@FunctionalInterface
	public interface PickupTransaction {
		boolean run(BreadcrumbStore.EditorSession transaction) throws IOException;
	}

	public PickupMonitor(Context context, final PickupComponents components) {
		this.context = context;
		this.pickupStore = components.getPickupStore();
		this.stateMachine = components.getStateMachine();
		this.locationMonitor = components.getLocationMonitor();
		this.workManager = components.getWorkManager();

		((PickupLocationListener) components.getLocationSource()).addListener(listener);

		// Brings the location binding in line with the pickups already in the store.
		locationMonitor.updateBinding();
	}

	/**
	 * Each action is synchronized on the monitor, so transitions run one at a time, and each hands
	 * applyTransition its own state function and warning.
	 */
	public synchronized void startPickup(String pickupUuid) {
		runInTransaction((transaction) -> applyTransition(pickupUuid, transaction, stateMachine::advance, (pickup, newState) -> logInvalidStart(pickupUuid, pickup, newState)));
	}

	public synchronized void setAwaiting(String pickupUuid, boolean awaiting) {
		runInTransaction((transaction) -> applyTransition(pickupUuid, transaction, pickup -> awaitingTransition(awaiting, pickup), (pickup, newState) -> logInvalidAwaiting(awaiting, pickup, newState)));
	}

	/**
	 * Matches the BiConsumer that applyTransition expects; newState is always the unchanged
	 * current state, so the message names the state the pickup is in.
	 */
	public static void logInvalidStart(String pickupUuid, final InternalPickup pickup, final Pickup.State newState) {
		WARN_LOG.warn("Can not start monitoring pickup {} -- it is already {}", pickupUuid, newState);
	}

	private Pickup.State awaitingTransition(final boolean awaiting, final InternalPickup pickup) {
		return stateMachine.setAwaiting(pickup, awaiting);
	}

	public static void logInvalidAwaiting(final boolean awaiting, final InternalPickup pickup, final Pickup.State newState) {
		WARN_LOG.warn("Can not set pickup {} awaiting({}) -- it is already {}", pickup.getPickupUuid(), awaiting, newState);
	}

	public synchronized void setArrived(String pickupUuid, boolean arrived) {
		runInTransaction((transaction) -> applyTransition(pickupUuid, transaction, pickup -> arrivalTransition(arrived, pickup), (pickup, newState) -> logInvalidArrived(arrived, pickup, newState)));
	}

	private Pickup.State arrivalTransition(final boolean arrived, final InternalPickup pickup) {
		return stateMachine.arrive(pickup, arrived);
	}

	public static void logInvalidArrived(final boolean arrived, final InternalPickup pickup, final Pickup.State newState) {
		WARN_LOG.warn("Can not set pickup {} arrived({}) -- it is already {}", pickup.getPickupUuid(), arrived, newState);
	}

	public synchronized void completePickup(String pickupUuid, PickupManager.PickupCompletionReason pickupCompletionReason) {
		runInTransaction((transaction) -> applyTransition(pickupUuid, transaction, pickup -> completeTransition(pickupCompletionReason, pickup), PickupMonitor::logInvalidStop));
	}

	private Pickup.State completeTransition(final PickupManager.PickupCompletionReason pickupCompletionReason, final InternalPickup pickup) {
		return stateMachine.complete(pickup, pickupCompletionReason);
	}

	public static void logInvalidStop(final InternalPickup pickup, final Pickup.State newState) {
		WARN_LOG.warn("Can not stop monitoring pickup {} -- it is already {}", pickup.getPickupUuid(), newState);
	}

	/**
	 * Loads the pickup, computes the next state and treats an unchanged state as a rejected
	 * action. Example: completing a pickup that is already COMPLETED yields COMPLETED, so the
	 * warning is logged and false aborts the session. Otherwise the new state is set and queued on
	 * the pickup, written within the session and emitted. findPickup throws on a blank or unknown
	 * UUID, and runInTransaction rethrows that.
	 */
	public boolean applyTransition(String pickupUuid, final BreadcrumbStore.EditorSession transaction, final Function<InternalPickup, Pickup.State> newStateFunction, final BiConsumer<InternalPickup, Pickup.State> illegalActionConsumer) throws IOException {
		InternalPickup pickup = findPickup(pickupUuid);
		final Pickup.State newState = newStateFunction.apply(pickup);
		if (newState == pickup.getState()) {
			illegalActionConsumer.accept(pickup, newState);
			return false;
		}
		pickup.setAndEnqueueState(newState);
		pickupStore.write(transaction, pickup);
		OnTheWayService.emitPickup(context, pickup);
		return true;
	}

	/**
	 * Commits and updates the location binding only when the transaction reports a change, and
	 * aborts otherwise.
	 */
	public void runInTransaction(PickupTransaction tx) {
		BreadcrumbStore.EditorSession t = null;
		try {
			t = pickupStore.beginEdit();

			if (tx.run(t)) {
				t.close();
				locationMonitor.updateBinding();
			}
			else {
				t.abort();
			}
		}
		catch (RuntimeException e) {
			// t is still null when beginEdit itself threw, and then there is nothing to abort.
			if (t != null) {
				try {
					t.abort();
				}
				catch (RuntimeException ignore) {
					LOG.d("Can not end edit", ignore);
				}
			}
			throw e;
		}
		catch (IOException e) {
			LOG.w("Unable to store pickup", e);
			if (t != null) {
				try {
					t.abort();
				}
				catch (RuntimeException ignore) {
					LOG.d("Can not end edit", ignore);
				}
			}
		}
	}

	public InternalPickup findPickup(final String pickupUuid) {
		// Null, empty and whitespace-only UUIDs are rejected before the store lookup.
		if (pickupUuid == null || pickupUuid.trim().isEmpty()) {
			throw new NullPointerException("Pickup UUID may not be null or empty");
		}
		InternalPickup pickup = pickupStore.get(pickupUuid);
		if (pickup == null) {
			throw new IllegalArgumentException("No pickup found with id: " + pickupUuid);
		}
		return pickup;
	}

	/**
	 * Builds a new list of public Pickup copies of every stored pickup; this method is not
	 * synchronized, unlike the transitions.
	 */
	public List<Pickup> getPickups() {
		return pickupStore.getAll().stream().map(PickupConverter::toPickup).collect(Collectors.toList());
	}
}
