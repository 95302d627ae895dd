package com.ralrelix.sdk.lifecycle;

/**
 * A two-stage lifecycle interface.
 *
 */
public interface Lifecycle2 {
	/**
	 * Starts the component.
	 */
	void start();

	/**
	 * Stops the component.
	 */
	void stop();
}
