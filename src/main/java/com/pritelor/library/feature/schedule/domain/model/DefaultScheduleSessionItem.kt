/*
 * Holds one regular schedule session as an immutable value implementing ScheduleSessionItem; the
 * last five fields are optional and default to null.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

public data class DefaultScheduleSessionItem(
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
    override val timeDisplay: String? = null
) : ScheduleSessionItem {

    /**
     * Returns a copy with only actions swapped in and every other field carried over.
     */
    override fun clone(actions: Map<ActionType, ActionModel>?): ActionCloneable = copy(actions = actions)

    /**
     * The result is typed as the interface, so callers must cast to reach session fields.
     */
    override fun clone(extraData: Map<String, Any>?): ExtraDataClonable = copy(extraData = extraData)
}
