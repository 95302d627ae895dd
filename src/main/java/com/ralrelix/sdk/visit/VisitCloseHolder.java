/*
 * Holds a single VisitState, which stays null from construction until a caller sets the public
 * field.
 */
package com.ralrelix.sdk.visit;

import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.state.VisitState;

public final class VisitCloseHolder {
	public static SdkLogger log = new SdkLogger(VisitCloseHolder.class.getName());

	public VisitState state;

	public VisitCloseHolder() {
		this.state = null;
	}
}
