package com.pritelor.library.feature.today.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.model.ActionCloneable
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.api.domain.model.SessionGroup
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.DecoratedTemporalItemsUseCase
import com.pritelor.library.feature.today.data.ImageAsset
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow
import io.reactivex.rxjava3.core.BackpressureStrategy
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

enum class TimePeriod {
    Morning,
    Afternoon,
    Evening,
}

/**
 * The greeting of the Today screen: the time of day, its text and the images for it.
 */
data class TodayGreeting(
    val timePeriod: TimePeriod,
    val greeting: String,
    val images: List<ImageAsset>?,
)

/**
 * A section of the Today session list (today, tomorrow, ...).
 */
data class TodaySessionListGroup(
    val title: String,
    val day: ZonedDateTime,
) : SessionGroup

/**
 * The current time, now and again on each minute tick and on time or time zone changes.
 */
open class CurrentTimeFlow(protected val context: Context) {
    open operator fun invoke(): Flow<ZonedDateTime> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                trySend(ZonedDateTime.now())
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        trySend(ZonedDateTime.now())
        awaitClose { context.unregisterReceiver(receiver) }
    }
}

/**
 * The attendee's agenda (items with an active action such as a favorite or a registration) that
 * has not ended yet, in start order, updated as time passes.
 */
internal fun agendaFlow(
    allTemporalItemsUseCase: AllTemporalItemsUseCase,
    extraDataUseCase: ExtraDataUseCase,
    actionsUseCase: () -> ActionsUseCase<TemporalScheduleItem>,
    actionActivePredicates: () -> Set<ActionActivePredicate>,
    currentTimeFlow: CurrentTimeFlow,
): Flow<Pair<ZonedDateTime, List<TemporalScheduleItem>>> {
    val items = DecoratedTemporalItemsUseCase(allTemporalItemsUseCase, extraDataUseCase, actionsUseCase).getAllItems()
        .toFlowable(BackpressureStrategy.LATEST)
        .asFlow()
    return combine(items, currentTimeFlow()) { list, now ->
        val predicates = actionActivePredicates()
        now to list.filter { item ->
            item.timeStop.isAfter(now) && predicates.any { predicate ->
                (item as? ActionCloneable)?.actions?.get(predicate.actionType)?.let { predicate.function(it) } ?: false
            }
        }.sortedBy { it.timeStart }
    }
}

/**
 * The agenda sessions of the carousel: those running now and the next ones of today.
 */
open class TodayCarouselSessionsUseCase(
    protected val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    protected val extraDataUseCase: ExtraDataUseCase,
    protected val actionsUseCase: () -> ActionsUseCase<TemporalScheduleItem>,
    protected val actionActivePredicates: () -> Set<ActionActivePredicate>,
    protected val currentTimeFlow: CurrentTimeFlow,
) {
    open fun getSessions(): Flow<List<TemporalScheduleItem>> =
        agendaFlow(allTemporalItemsUseCase, extraDataUseCase, actionsUseCase, actionActivePredicates, currentTimeFlow)
            .map { (now, items) ->
                val endOfDay = now.truncatedTo(ChronoUnit.DAYS).plusDays(1)
                items.filter { it.timeStart.isBefore(endOfDay) }.take(MAX_SESSIONS)
            }

    companion object {
        const val MAX_SESSIONS = 5
    }
}

/**
 * A card of the Today carousel.
 */
sealed class TodayCarouselItem {
    /** Asks the attendee to sign in. */
    data class Login(val header: String, val body: String, val actionText: String) : TodayCarouselItem()

    /** A session of the attendee's agenda. */
    data class Session(val item: TemporalScheduleItem) : TodayCarouselItem()

    /** Opens the full schedule. */
    data class Schedule(val header: String, val body: String, val actionText: String) : TodayCarouselItem()
}

/**
 * The carousel: a sign-in card when signed out, otherwise the agenda sessions followed by the
 * schedule card.
 */
open class TodayCarouselUseCase(
    protected val semantics: TodaySemantics,
    protected val authUseCase: AuthUseCase,
    protected val carouselSessionsUseCase: TodayCarouselSessionsUseCase,
) {
    open fun getCarousel(): Flow<List<TodayCarouselItem>> =
        carouselSessionsUseCase.getSessions().map { sessions ->
            if (authUseCase.currentAuthState() != AuthState.AUTHENTICATED) {
                listOf(
                    TodayCarouselItem.Login(
                        semantics.todayCarouselLoginCardHeader(),
                        semantics.todayCarouselLoginCardBody(),
                        semantics.todayCarouselLoginCardActionText()
                    )
                )
            } else {
                sessions.map { TodayCarouselItem.Session(it) } + TodayCarouselItem.Schedule(
                    semantics.todayCarouselScheduleCardHeader(),
                    semantics.todayCarouselScheduleCardBody(),
                    semantics.todayCarouselScheduleCardActionText()
                )
            }
        }
}

/**
 * The session list of Today: the agenda of today and tomorrow, grouped by day; a sign-in section
 * when signed out.
 */
open class TodaySessionListUseCase(
    protected val semantics: TodaySemantics,
    protected val authUseCase: AuthUseCase,
    protected val allTemporalItemsUseCase: AllTemporalItemsUseCase,
    protected val extraDataUseCase: ExtraDataUseCase,
    protected val actionsUseCase: () -> ActionsUseCase<TemporalScheduleItem>,
    protected val actionActivePredicates: () -> Set<ActionActivePredicate>,
    protected val currentTimeFlow: CurrentTimeFlow,
) {
    open fun getSessions(): Flow<Map<SessionGroup, List<ScheduleItem>>> =
        agendaFlow(allTemporalItemsUseCase, extraDataUseCase, actionsUseCase, actionActivePredicates, currentTimeFlow)
            .map { (now, items) ->
                if (authUseCase.currentAuthState() != AuthState.AUTHENTICATED) {
                    val today = now.truncatedTo(ChronoUnit.DAYS)
                    mapOf(
                        TodaySessionListGroup(semantics.todayListSectionSignIn(), today) to
                            listOf(TodaySessionListEmpty(semantics.todayListSectionUpcomingSessions(), today))
                    )
                } else {
                    io.reactivex.rxjava3.core.Observable.just(items as List<ScheduleItem>)
                        .compose(TodaySessionListGrouper(semantics) { now })
                        .blockingFirst()
                }
            }
}
