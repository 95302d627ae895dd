/*
 * Dispatches each pickup action to a handler chosen by the pickup's current state. From OPEN only
 * advance moves on, to ON_THE_WAY. After that, arrival and awaiting act as two flags: arriving
 * gives ARRIVED, awaiting gives AWAITING, both give ARRIVAL_CONFIRMED, and clearing a flag walks
 * back along the same edge. COMPLETED and CANCELLED accept no change.
 */
package com.ralrelix.sdk.pickup;

import com.ralrelix.android.Pickup;
import com.ralrelix.android.PickupManager;
import com.ralrelix.internal.orders.InternalPickup;

import java.util.HashMap;

public final class PickupStateMachine extends PickupState {
	/**
	 * Handlers hold no state and are shared; every dispatch below looks up the current state here,
	 * so a state without an entry would make the lookup return null and the call throw
	 * NullPointerException.
	 */
	public static final HashMap<Pickup.State, PickupState> STATE_HANDLERS = new HashMap<>();

	static {
		STATE_HANDLERS.put(Pickup.State.OPEN, new OpenState());
		STATE_HANDLERS.put(Pickup.State.ON_THE_WAY, new OnTheWayState());
		STATE_HANDLERS.put(Pickup.State.ARRIVED, new ArrivedState());
		STATE_HANDLERS.put(Pickup.State.AWAITING, new AwaitingState());
		STATE_HANDLERS.put(Pickup.State.ARRIVAL_CONFIRMED, new ArrivalConfirmedState());
		// The final states use the base rules, whose complete returns COMPLETED or CANCELLED
		// unchanged.
		STATE_HANDLERS.put(Pickup.State.COMPLETED, new PickupState() {});
		STATE_HANDLERS.put(Pickup.State.CANCELLED, new PickupState() {});
	}

	@Override
	public final Pickup.State advance(final InternalPickup pickup) {
		// The chosen handler returns the next state; an unchanged result means the action is not
		// allowed from here.
		return STATE_HANDLERS.get(pickup.getState()).advance(pickup);
	}

	@Override
	public final Pickup.State setAwaiting(final InternalPickup pickup, final boolean awaiting) {
		return STATE_HANDLERS.get(pickup.getState()).setAwaiting(pickup, awaiting);
	}

	@Override
	public final Pickup.State arrive(final InternalPickup pickup, final boolean arrived) {
		return STATE_HANDLERS.get(pickup.getState()).arrive(pickup, arrived);
	}

	@Override
	public final Pickup.State complete(final InternalPickup pickup, final PickupManager.PickupCompletionReason pickupCompletionReason) {
		return STATE_HANDLERS.get(pickup.getState()).complete(pickup, pickupCompletionReason);
	}

	/**
	 * Base for the five active-state handlers: ABORTED cancels and every other reason completes.
	 * Since every active state overrides complete through it, PickupState's switch is only reached
	 * for final states, which return early.
	 */
	public static class TerminalState extends PickupState {
		@Override
		public final Pickup.State complete(final InternalPickup pickup, final PickupManager.PickupCompletionReason pickupCompletionReason) {
			if (pickupCompletionReason == PickupManager.PickupCompletionReason.ABORTED) {
				return Pickup.State.CANCELLED;
			}
			else {
				return Pickup.State.COMPLETED;
			}
		}
	}

	/**
	 * Arrival and awaiting events are rejected until advance has put the pickup on the way.
	 */
	public static final class OpenState extends TerminalState {
		@Override
		public final Pickup.State advance(final InternalPickup pickup) {
			return Pickup.State.ON_THE_WAY;
		}
	}

	/**
	 * Clearing either flag here returns ON_THE_WAY, which the monitor logs as invalid.
	 */
	public static final class OnTheWayState extends TerminalState {
		@Override
		public final Pickup.State arrive(final InternalPickup pickup, final boolean arrived) {
			if (arrived) {
				return Pickup.State.ARRIVED;
			}
			else {
				return Pickup.State.ON_THE_WAY;
			}
		}

		@Override
		public final Pickup.State setAwaiting(final InternalPickup pickup, final boolean awaiting) {
			if (awaiting) {
				return Pickup.State.AWAITING;
			}
			else {
				return Pickup.State.ON_THE_WAY;
			}
		}
	}

	/**
	 * Leaving the place drops back to ON_THE_WAY; awaiting while arrived gives ARRIVAL_CONFIRMED.
	 */
	public static final class ArrivedState extends TerminalState {
		@Override
		public final Pickup.State arrive(final InternalPickup pickup, final boolean arrived) {
			if (!arrived) {
				return Pickup.State.ON_THE_WAY;
			}
			else {
				return Pickup.State.ARRIVED;
			}
		}

		@Override
		public final Pickup.State setAwaiting(final InternalPickup pickup, final boolean awaiting) {
			if (awaiting) {
				return Pickup.State.ARRIVAL_CONFIRMED;
			}
			else {
				return Pickup.State.ARRIVED;
			}
		}
	}

	/**
	 * Clearing awaiting drops back to ON_THE_WAY; arriving while awaiting gives ARRIVAL_CONFIRMED.
	 */
	public static final class AwaitingState extends TerminalState {
		@Override
		public final Pickup.State arrive(final InternalPickup pickup, final boolean arrived) {
			if (arrived) {
				return Pickup.State.ARRIVAL_CONFIRMED;
			}
			else {
				return Pickup.State.AWAITING;
			}
		}

		@Override
		public final Pickup.State setAwaiting(final InternalPickup pickup, final boolean awaiting) {
			if (!awaiting) {
				return Pickup.State.ON_THE_WAY;
			}
			else {
				return Pickup.State.AWAITING;
			}
		}
	}

	/**
	 * Both flags are set here, so clearing one keeps the other: not arrived gives AWAITING and not
	 * awaiting gives ARRIVED.
	 */
	public static final class ArrivalConfirmedState extends TerminalState {
		@Override
		public final Pickup.State arrive(final InternalPickup pickup, final boolean arrived) {
			if (!arrived) {
				return Pickup.State.AWAITING;
			}
			else {
				return Pickup.State.ARRIVAL_CONFIRMED;
			}
		}

		@Override
		public final Pickup.State setAwaiting(final InternalPickup pickup, final boolean awaiting) {
			if (!awaiting) {
				return Pickup.State.ARRIVED;
			}
			else {
				return Pickup.State.ARRIVAL_CONFIRMED;
			}
		}
	}
}
