package com.ralrelix.sdk.lifecycle;

/**
 * A two-stage lifecycle interface.
 *
 */
public interface ComponentLifecycle {
	/**
	 * Starts the component.
	 */
	void start();

	/**
	 * Stops the component.
	 */
	void stop();
}
