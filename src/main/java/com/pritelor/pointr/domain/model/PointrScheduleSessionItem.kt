/*
 * Extends the schedule item with a session's start and stop times and optional favorite and
 * registration flags. The eleven shared properties are passed through unchanged to the base
 * constructor.
 */
package com.pritelor.pointr.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.brabevel.core.poi.models.Poi
import java.time.ZonedDateTime

open class PointrScheduleSessionItem(
    override val identifier: ObjectIdentifier,
    override val title: String,
    override val subtitle: String?,
    override val venueId: ObjectIdentifier?,
    override val venueTitle: String?,
    override val pictureUrl: String?,
    override val poi: Poi?,
    override val detailsDisplayType: String?,
    override val sortOrder: Int?,
    override val groupTitle: String,
    override val groupOrder: Int,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val isFavorited: Boolean?,
    val isRegistered: Boolean?,
) : PointrScheduleItem(
    identifier = identifier,
    title = title,
    subtitle = subtitle,
    venueId = venueId,
    venueTitle = venueTitle,
    pictureUrl = pictureUrl,
    poi = poi,
    detailsDisplayType = detailsDisplayType,
    sortOrder = sortOrder,
    groupTitle = groupTitle,
    groupOrder = groupOrder,
) {
    /**
     * Requires the other side to be a session item too, then reuses the base comparison before
     * checking the four session fields.
     */
    override fun equals(other: Any?): Boolean =
        (other is PointrScheduleSessionItem) && super.equals(other) && (timeStart == other.timeStart) && (timeStop == other.timeStop) && (isFavorited == other.isFavorited) && (isRegistered == other.isRegistered)

    /**
     * The base hash is identifier.hashCode(), so this equals that value times 32, wrapping on Int
     * overflow; for example, an identifier hashing to 5 gives 160.
     */
    override fun hashCode(): Int = super.hashCode() * 31 + identifier.hashCode()
}
