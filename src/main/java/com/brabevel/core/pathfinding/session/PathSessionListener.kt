package com.brabevel.core.pathfinding.session

import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.Path

/**
 * Simple interface for listening session changes.
 */
interface PathSessionListener {
	/**
	 * Flags a state change in a [PathSession] object.
	 * @param pathSession The PathSession which has changed it's state
	 * @param sessionState The new state of the PathSession
	 * @see PathSessionState
	 */
	fun onPathSessionUpdatedState(pathSession: PathSession, sessionState: PathSessionState) {}
	
	/**
	 * Calls with the newly calculated [LiveDirection] object.
	 * @param pathSession The PathSession which the LiveDirection calculated for
	 * @param liveDirection The calculated LiveDirection object.
	 * @see LiveDirection
	 */
	fun onPathSessionCalculatedLiveDirection(pathSession: PathSession, liveDirection: LiveDirection) {}
	
	/**
	 * Called when the path is live calculated.
	 * @param pathSession The PathSession which the path calculated for
	 * @param calculatedPath The calculated path.
	 * @see Path
	 */
	fun onPathSessionCalculatedPath(pathSession: PathSession, calculatedPath: Path) {}
	
	/**
	 * Called when an reroute occurred for the corresponding path session.
	 * @param pathSession The PathSession that has been rerouted.
	 */
	fun onPathSessionRerouted(pathSession: PathSession) {}
}
