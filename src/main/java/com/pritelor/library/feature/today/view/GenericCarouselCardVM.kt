package com.pritelor.library.feature.today.view

import com.pritelor.core.model.ObjectIdentifier

/**
 * A card with a header, a body and one button (sign in, open the schedule) that sends [intent].
 */
data class GenericCarouselCardVM(
    override val id: ObjectIdentifier,
    val header: String,
    val body: String,
    val actionText: String,
    val intent: TodayViewIntent,
) : CarouselCardVM
