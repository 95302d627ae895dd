package com.pritelor.library.feature.today.view

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType

/**
 * A card of the Today carousel; cards with the same [id] are the same card.
 */
interface CarouselCardVM {
    val id: ObjectIdentifier
}

/** The id of the card that opens the full schedule. */
val ScheduleCardId: ObjectIdentifier = ObjectIdentifier(ObjectType("today_card"), "schedule")
