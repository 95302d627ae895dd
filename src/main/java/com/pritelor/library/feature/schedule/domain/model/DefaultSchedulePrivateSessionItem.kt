/*
 * Holds one private session on a schedule as an immutable value implementing
 * SchedulePrivateSessionItem; optional fields default to null.
 */
package com.pritelor.library.feature.schedule.domain.model

import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * Equality and hashing cover every constructor property, so items differing only in actions or
 * extraData are unequal.
 */
public data class DefaultSchedulePrivateSessionItem(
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
) : SchedulePrivateSessionItem {

    /**
     * Builds a new instance by copy with only actions replaced; the receiver stays unchanged.
     */
    override fun clone(actions: Map<ActionType, ActionModel>?): ActionCloneable = copy(actions = actions)

    override fun clone(extraData: Map<String, Any>?): ExtraDataClonable = copy(extraData = extraData)
}
