/*
 * Read-only locked-session schedule entry whose two clone overloads return copies with only
 * actions or only extraData replaced.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * When omitted, actions, extraData, pictureUrl, subtitle and timeDisplay default to null.
 */
data class DefaultScheduleLockedSessionItem(
    override val id: ObjectIdentifier,
    override val title: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    override val venue: String?,
    override val venueId: ObjectIdentifier?,
    override val categoryIds: List<ObjectIdentifier>,
    override val actions: Map<ActionType, ActionModel>? = null,
    override val extraData: Map<String, Any>? = null,
    override val pictureUrl: String? = null,
    override val subtitle: String? = null,
    override val timeDisplay: String? = null,
) : ScheduleLockedSessionItem {

    /**
     * Built with the data-class copy, so the receiver stays unchanged and a null argument clears
     * the actions.
     */
    override fun clone(actions: Map<ActionType, ActionModel>?): ActionCloneable =
        copy(actions = actions)

    /**
     * Uses the same copy approach for extraData, where null replaces the existing map.
     */
    override fun clone(extraData: Map<String, Any>?): ExtraDataClonable =
        copy(extraData = extraData)
}
