package com.pritelor.multievent.domain

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.multievent.data.EventDTO
import com.pritelor.multievent.data.EventRepository
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx3.rxSingle

/**
 * Chooses the event the app shows: one from the cluster's list, or the app's default event. An
 * event that is unknown, not open yet, or needs a newer app is refused.
 */
class EventSelectionUseCase(
    private val repository: EventRepository,
    private val appInfoProvider: AppInfoProvider,
    private val appVersionCode: Int
) {
    fun selectEvent(eventId: String): Single<EventSelectionResult> = rxSingle {
        select(repository.getEvent(eventId))
    }

    /** The app's default event, else the cluster's only event. */
    fun selectDefaultEvent(): Single<EventSelectionResult> = rxSingle {
        val defaultCode = appInfoProvider.getDefaultEventCode()
        val event = if (defaultCode.isNotEmpty()) {
            repository.getEvent(defaultCode)
        } else {
            repository.events().first()?.singleOrNull()
        }
        select(event)
    }

    fun clearSelectedEvent() {
        appInfoProvider.setEventCode(null)
    }

    /** The user picks the event when the app has no default event of its own. */
    fun allowManualEventSelection(): Boolean = appInfoProvider.getDefaultEventCode().isEmpty()

    private fun select(event: EventDTO?): EventSelectionResult {
        val result = when {
            event == null -> EventSelectionResult.ErrorInvalidEvent
            (event.minimumAppVersion?.toIntOrNull() ?: 0) > appVersionCode -> EventSelectionResult.ErrorAppUpgradeRequired
            !event.isActive -> EventSelectionResult.ErrorUpcomingEvent
            else -> EventSelectionResult.Complete
        }
        if (result == EventSelectionResult.Complete) appInfoProvider.setEventCode(event!!.id)
        return result
    }
}
