package com.ralrelix.sdk.visit;

import com.ralrelix.sdk.logging.Logger2;
import com.ralrelix.sdk.state.VisitState;

/**
 * Holds a VisitState, null until assigned.
 */
public final class VisitCloseHolder {
	public static Logger2 log = new Logger2(VisitCloseHolder.class.getName());

	public VisitState state;

	public VisitCloseHolder() {
		this.state = null;
	}
}
