package com.pritelor.multievent

import com.pritelor.core.AppComponent
import com.pritelor.database.DatabaseSemantics
import com.pritelor.multievent.data.EventRepository
import com.pritelor.multievent.domain.EventSelectionUseCase
import com.pritelor.multievent.domain.EventUseCase

/**
 * The multi-event guide: the cluster's events and the choice among them.
 */
interface MEGComponent : AppComponent {
    fun getEventRepository(): EventRepository

    fun getEventUseCase(): EventUseCase

    fun getEventSelectionUseCase(): EventSelectionUseCase

    /** The wording of the event-selection alerts (app upgrade). */
    val semantics: DatabaseSemantics
}
