package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionState

/**
 * Both onPathSession overloads share a name and differ only by the second parameter type, so a
 * state update and a calculated path arrive at different methods. All four callbacks default to
 * doing nothing.
 */
interface PathUpdatesEventsListener : PTRListener {
    /**
     * Called with the [PathSessionState] of the provided [PathSession]
     */
    fun onPathSession(pathSession: PathSession, state: PathSessionState) {}

    /**
     * Called with the calculated [Path] of the provided [PathSession]
     */
    fun onPathSession(pathSession: PathSession, calculatedPath: Path) {}

    /**
     * Called when a path is rerouted.
     */
    fun onPathSessionRerouted(pathSession: PathSession) {}

    /**
     * Called with the [LiveDirection] update calculated for the [PathSession]
     */
    fun onLiveDirectionUpdate(pathSession: PathSession, liveDirection: LiveDirection) {}
}
