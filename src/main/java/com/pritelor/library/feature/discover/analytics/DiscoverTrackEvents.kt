package com.pritelor.library.feature.discover.analytics

import com.pritelor.analytics2.domain.TrackEvent

/**
 * A Discover sequence was shown: its id and name.
 */
class DiscoverTrackEvent(sequenceId: String, sequenceName: String) : TrackEvent {
    override val name: String = "discover_view.v1"
    override val properties: Map<String, Any?> = mapOf("sequenceId" to sequenceId, "sequenceName" to sequenceName)
}

/**
 * What the attendee did to an attendee-journey activity: [action] is the new status's name.
 */
data class MarkActivityStatus(
    val source: String,
    val trackName: String,
    val activityId: String,
    val activityTitle: String,
    val action: String,
)

/**
 * An attendee-journey activity was marked (completed, skipped or undone).
 */
class MarkActivityTrackEvent(status: MarkActivityStatus) : TrackEvent {
    override val name: String = "attendee_journey_mark_activity.v1"
    override val properties: Map<String, Any?> = mapOf(
        "source" to status.source,
        "trackName" to status.trackName,
        "activityId" to status.activityId,
        "activityTitle" to status.activityTitle,
        "action" to status.action,
    )
}

/**
 * A session row of a Discover container was opened: its id, original serial, title, the kind of
 * content ("session") and its object type code ("e").
 */
data class SessionTrack(
    val sessionId: String,
    val originalSerial: String?,
    val title: String,
    val contentType: String,
    val objectType: String,
)

/**
 * An attendee-journey activity card was opened: its id, title and the kind of content ("activity").
 */
data class ActivityTrack(
    val activityId: String,
    val title: String,
    val contentType: String,
)

/**
 * An entity card of a Discover container was opened: its id, title, the kind of content
 * ("entity"), its object type code and where the card was shown ([trackSource]).
 */
data class EntityTrack(
    val entityId: String,
    val title: String,
    val contentType: String,
    val objectType: String,
    val trackSource: String = "",
)
