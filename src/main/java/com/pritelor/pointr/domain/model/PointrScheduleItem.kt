/*
 * Base model for schedule entries, compared by value across all eleven properties and hashed by
 * identifier alone.
 */
package com.pritelor.pointr.domain.model

import com.pritelor.core.model.ObjectIdentifier
import com.brabevel.core.poi.models.Poi

/**
 * Represents an item showing up in the schedule view.
 */
open class PointrScheduleItem(
    open val identifier: ObjectIdentifier,
    open val title: String,
    open val subtitle: String?,
    open val venueId: ObjectIdentifier?,
    open val venueTitle: String?,
    open val pictureUrl: String?,
    open val poi: Poi?,
    open val detailsDisplayType: String?,
    open val sortOrder: Int?,
    open val groupTitle: String,
    open val groupOrder: Int,
) {
    /**
     * All eleven properties must match; because they are open, the value compared is whatever a
     * subclass override returns.
     */
    override fun equals(other: Any?): Boolean =
        (other is PointrScheduleItem) && (identifier == other.identifier) && (title == other.title) && (subtitle == other.subtitle) && (venueId == other.venueId) && (venueTitle == other.venueTitle) && (pictureUrl == other.pictureUrl) && (poi == other.poi) && (detailsDisplayType == other.detailsDisplayType) && (sortOrder == other.sortOrder) && (groupTitle == other.groupTitle) && (groupOrder == other.groupOrder)

    /**
     * Uses only identifier, which agrees with equals because equal items always share an
     * identifier; items differing only in other fields just collide.
     */
    override fun hashCode(): Int = identifier.hashCode()
}
