/*
 * Runs the repository's refresh inside a coroutine through rxSingle and exposes its
 * EventRepositoryResult as an RxJava Single; the refresh starts only when the Single is
 * subscribed.
 */
package com.pritelor.multievent.domain

import com.pritelor.multievent.data.EventRepository
import com.pritelor.multievent.data.EventRepositoryResult
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.rx3.rxSingle

/**
 * Refreshes the cluster's event list.
 */
class EventUseCase(private val repository: EventRepository) {
    fun refreshEventsWithEventRepositoryResult(): Single<EventRepositoryResult> = rxSingle { repository.refresh() }
}
