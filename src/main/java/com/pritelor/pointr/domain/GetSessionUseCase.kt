/*
 * Looks up one schedule session by its id and exposes it as a coroutine Flow. getSession builds a
 * filter naming only that id, passes the session stream through the extra-data and actions
 * transformers, flattens each emitted list and keeps only items whose identifier equals the
 * session's object identifier. The Rx stream is then bridged to a Flow that keeps only the latest
 * item under backpressure.
 */
package com.pritelor.pointr.domain

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.CanonicalTypes
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.FilteredSessionsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import io.reactivex.rxjava3.core.BackpressureStrategy
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.withContext

class GetSessionUseCase(val filteredSessionsUseCase: FilteredSessionsUseCase,
                        val allExtraDataUseCase: ExtraDataUseCase, val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
                        private val dispatcher: CoroutineDispatcher = Dispatchers.IO)  {
    suspend fun getSession(sessionId:String): Flow<TemporalScheduleItem> {
        // Items are matched on this whole identifier, so an item of another object type that has
        // the same raw id is filtered out.
        val id = ObjectIdentifier(CanonicalTypes.SESSION_OBJECT_TYPE, sessionId)
        // Only the last argument is set, so the filter is narrowed to this one session id.
        val filter = SessionsFilter(null, null,
            null, null, null, listOf(sessionId))
        // Only assembling the chain runs on the dispatcher; the Rx subscription starts when the
        // returned Flow is collected, in the collector's context.
        return withContext(dispatcher){
            filteredSessionsUseCase.getFilteredSessions(filter)
                .compose(allExtraDataUseCase)
                .compose(actionsUseCase)
                .flatMapIterable { it }
                .filter { it.id == id }
                .toFlowable(BackpressureStrategy.LATEST)
                .asFlow()
        }
    }
}
