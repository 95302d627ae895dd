package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.management.PTRListener

/**
 * Callback interface for the path-finding view: shown, and its close button tapped.
 */
interface PathFindingEventsListener : PTRListener {
    fun pathFindingDidShown() {}

    fun pathFindingDidTapClose() {}
}
