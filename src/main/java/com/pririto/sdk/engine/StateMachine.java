package com.pririto.sdk.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Generic class for maintaining state. Keep track of current, previous, and default states. Handles the logic of state changes.
 *
 * @param <T> Type (e.g. Enum) that represents the state.
 */
public abstract class StateMachine<T> {
    public T currentState;
    public T defaultState;
    public T previousState;
    public final HashMap transitions;

    public T get(final T state) {
        for (Object aux : transitions.keySet()) {
            // Identity comparison, so this finds a key only when it is the very same object, as
            // with enum constants.
            if (state == aux) {
                return (T) aux;
            }
        }
        return null;
    }

    public boolean contains(T state) {
        return transitions.containsKey(state);
    }

    public StateMachine() {
        this.transitions = new HashMap<T, ArrayList<T>>();
    }

    /**
     * Get current state of the state machine.
     *
     * @return Current state.
     */
    public T getCurrentState() {
        synchronized (this) {
            return currentState;
        }
    }

    /**
     * Get default state of the state machine.
     *
     * @return Default state.
     */
    public T getDefaultState() {
        synchronized (this) {
            return defaultState;
        }
    }

    /**
     * Get the previous state of the state machine.
     *
     * @return The previous state.
     */
    public T getPreviousState() {
        synchronized (this) {
            return previousState;
        }
    }

    /**
     * Initialize the state machine with the default states. Call this before making any changes to the state.
     */
    public synchronized void initialize() {
        // Stays null if no state was ever added as default.
        this.currentState = this.defaultState;
    }

    public boolean addState(T state) {
        synchronized (this) {
            if (!this.contains(state)) {
                this.transitions.put(state, new ArrayList<T>());
                return true;
            }
        }

        // Also returned when the state already exists, which leaves its transitions untouched.
        return false;
    }

    public synchronized boolean addState(T state, boolean isDefault) {
        boolean retVal = addState(state);

        if (retVal) {
            if (isDefault) {
                // The default is set only when the state is new; re-adding an existing state as
                // default changes nothing.
                defaultState = get(state);
            }
        }

        return retVal;
    }

    public synchronized boolean addTransition(T oldState, T newState) {
        boolean retVal = isNewTransitionValid(oldState, newState);

        if (retVal) {
            // Validation has already ensured oldState is a key, so the list is present.
            List<T> aux = (List<T>) transitions.get(oldState);
            transitions.remove(oldState);

            assert aux != null;
            aux.add(newState);

            transitions.put(oldState, aux);
        }

        return retVal;
    }

    public boolean canChangeState(T oldState, T newState) {
        synchronized (this) {
            if (!contains(oldState) || !contains(newState)) {
                return false;
            }

            // Self-transitions are always refused, even if added.
            if (oldState == newState) {
                return false;
            }

            List<T> aux = (List<T>) transitions.get(oldState);

            if (aux == null) {
                transitions.put(oldState, new ArrayList<>());
            }

            aux = (List<T>) transitions.get(oldState);
            assert aux != null;
            return aux.contains(newState);
        }
    }

    /**
     * Set the current state.
     *
     * @param state The desired state.
     * @return True if the state was set, false if the state could not be set. This does not always imply an error, it could be that the desired state is the current state.
     */
    public boolean setState(T state) {
        synchronized (this) {
            // Setting the current state again returns false without touching previousState.
            if (currentState != state) {

                // Fails until initialize has set a current state, because a null state is never a
                // key.
                if (!canChangeState(currentState, state)) {
                    return false;
                }

                previousState = currentState;
                currentState = state;
                return true;
            }
        }

        return false;
    }

    public synchronized boolean isNewTransitionValid(T oldState, T newState) {
        if (!this.contains(oldState)) {
            return false;
        }

        if (!this.contains(newState)) {
            return false;
        }

        if (oldState == newState) {
            return false;
        }

        List<T> aux = (List<T>) transitions.get(oldState);

        if (aux == null) {
            transitions.put(oldState, new ArrayList<>());
        }

        aux = (List<T>) transitions.get(oldState);
        assert aux != null;
        // Rejects transitions that already exist so none are stored twice; the isEmpty check is
        // redundant.
        return aux.isEmpty() || !aux.contains(newState);
    }
}
