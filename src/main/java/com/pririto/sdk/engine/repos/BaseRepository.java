package com.pririto.sdk.engine.repos;

import android.os.SystemClock;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Interface representing a generic repository, to be implemented the same way an
 * Abstract base class would.
 * @param <T> The type of value returned
 * @param <V> The type of the request object
 */
public interface BaseRepository<T, V> {
    /**
     * No expiration is needed.
     */
    long NO_EXPIRATION = 0L;

    /**
     * The Loop count for infinite looping.
     */
    int INFINITE_LOOP = -1;

    /**
     * This listener notifies the observer about a {@link #FIELD_DATA} as an object of type T.
     */
    abstract class RepositoryChangeListener<T> implements PropertyChangeListener {
        /**
         * Subclasses append the creation timestamp, so two listeners built with this name still
         * get distinct names.
         */
        protected static final String DEFAULT_LISTENER_NAME = "Default_Repository_Listener";

        public static final String FIELD_DATA = "FIELD_DATA";
        /**
         * This initial value is always overwritten by setListenerName in the constructor.
         */
        public String listenerName = "Anonymous_Listener_" + SystemClock.elapsedRealtime();

        /**
         * Constructor
         *
         * @param listenerName to apply to this listener
         */
        public RepositoryChangeListener(String listenerName) {
            this.setListenerName(listenerName);
        }

        /**
         * Gets name of listener
         * @return listener name
         */
        public String getListenerName() {
            return listenerName;
        }

        /**
         * Method called when data is ready
         * @param data the new data
         */
        public abstract void onData(T data);

        /**
         * Method called when error encountered
         * @param errorMessage description of the error
         * @param ex cause of the error
         */
        public abstract void onError(String errorMessage, Throwable ex);

        /**
         * This method will call onData() if the {@link #FIELD_DATA} value change was fired.
         * @param evt from the caller
         */
        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            // Events for other property names are ignored without notice.
            if (evt.getPropertyName().equals(FIELD_DATA)) {
                try {
                    // This cast is unchecked. Because of erasure, a wrong type usually fails
                    // inside onData, not here, and is then reported through onError.
                    this.onData((T) evt.getNewValue());
                } catch (Exception ex) {
                    this.onError(
                        this.getListenerName() + ": Error transferring data",
                        ex);
                }
            }
        }

        /**
         * Set the Listener name. This let's the enclosing instance know which listener sent
         * the data.
         *
         * @param name of listener
         */
        public void setListenerName(String name) {
            long systemTime = SystemClock.elapsedRealtime();
            // The name gets a suffix of uptime in milliseconds, for example
            // "Default_Repository_Listener_123456", so names set in the same millisecond collide.
            this.listenerName = name + "_" + systemTime;
        }
    }

    /**
     * Returns the current cached data object
     *
     * @return the current data
     */
    T retrieveCurrentData();

    /**
     * Method to return current data object
     *
     * @param local to ignore in-memory cache and only use per-auth-retrieved data
     * @return T
     */
    T retrieveCurrentData(boolean local);

    /**
     * Gets expiration time in milliseconds
     *
     * @return expiration time
     */
    long getExpirationTime();

    /**
     * Returns the current cached data object if it is still within the expiration duration. If
     * it is not fresh, {@code null} is returned.
     *
     * @return the current data or {@code null} if data is not fresh
     */
    T retrieveCurrentDataIfFresh();

    /**
     * Method to return interval delay in milliseconds
     *
     * @return interval delay
     */
    long getIntervalDelay();

    /**
     * Method to return loop count
     *
     * @return loop count
     */
    int getLoopCount();

    /** Checks if the repository is currently started. */
    boolean isStarted ();

    /**
     * Sets expiration time in milliseconds <br>
     * Passing a value of 0 means there is no expiration.
     *
     * @param expirationTimeInMilliSeconds expiration time
     */
    void setExpirationTime(long expirationTimeInMilliSeconds);

    /**
     * Sets interval delay in milliseconds
     *
     * @param intervalDelayInMilliSeconds interval delay
     */
    void setIntervalDelay(long intervalDelayInMilliSeconds);

    /**
     * Method to set loop count
     *
     * @param loopCount loop count
     */
    void setLoopCount(int loopCount);

    /**
     * Sets the current data object request
     *
     * @param request data object
     */
    void setDataRequest(V request);

    /**
     * Sets the current data object request, starts periodic requests, and sets
     * repository status to running
     *
     * @param request data object
     */
    void start(V request);

    /** Stops the Repository from continuing to periodically fetch new data. */
    void stop();

    /**
     * Destroys the repository.
     */
    void destroy();

    /**
     * Add listener, be sure to remove when finished.
     * @param listener Listener
     */
    void addPropertyChangeListener(RepositoryChangeListener<T> listener);

    /**
     * Remove listener
     * @param listener Listener
     */
    void removePropertyChangeListener(RepositoryChangeListener<T> listener);
}
