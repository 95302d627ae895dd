/*
 * Produces a live stream of greetings for the today screen by combining the current time period,
 * the signed-in user and per-period image sets into TodayGreeting values. Clock values are mapped
 * to Morning, Afternoon or Evening, and store results become a period-to-images map in which empty
 * periods borrow the shared set. The greeting text depends on whether the user has a first name.
 * User changes arrive as bus events that write to userState, and the flow registers with the bus
 * when collection starts and unregisters when it ends.
 */
package com.pritelor.library.feature.today.domain

import com.pritelor.core.user.User
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.today.data.ImageAsset
import com.pritelor.library.feature.today.data.TodayImageStore
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext

open class TodayGreetingUseCase(
    private val userManager: UserManager,
    private val semantics: TodaySemantics,
    private val imageStore: TodayImageStore,
    private val currentTimeFlow: CurrentTimeFlow,
) {
    /**
     * combine waits until all three sources have emitted once, then re-emits whenever any one
     * changes, so the greeting follows the clock, the user and image updates together.
     */
    open fun getGreeting(): Flow<TodayGreeting> = combine(timePeriod(), userState, imageAssets()) { timePeriod, user, imagesMap ->
        TodayGreeting(
            timePeriod, greeting(timePeriod, user), imagesMap[timePeriod],
        )
    }
        .onStart {
            // Re-reads the user at collection start, since userState was seeded at construction
            // and the user may have changed before anyone collected.
            userState.value = userManager.currentUser
            // Attendee events are delivered through the bus, which is handled on the main thread
            withContext(Dispatchers.Main) {
                BusProvider.register(this@TodayGreetingUseCase)
            }
        }
        .onCompletion {
            withContext(Dispatchers.Main) {
                BusProvider.unregister(this@TodayGreetingUseCase)
            }
        }

    //region dependencies
    @Suppress("DEPRECATION")
    @Subscribe fun onAttendeeLogin(event: AttendeeApi.OnAttendeeLogin) { userState.value = userManager.currentUser }

    /**
     * Each handler ignores its event and re-reads the user from the manager; a StateFlow drops a
     * value equal to its current one, so an unchanged user does not re-emit.
     */
    @Suppress("DEPRECATION")
    @Subscribe fun onAttendeeProfileUpdated(event: AttendeeApi.OnAttendeeProfileUpdated) {
        userState.value = userManager.currentUser
    }

    @Subscribe @Suppress("DEPRECATION")
    fun onAttendeeLogout(event: AttendeeApi.OnAttendeeLogout) { userState.value = userManager.currentUser }

    protected val userState: MutableStateFlow<User?> = MutableStateFlow(userManager.currentUser)

    protected val imageState: MutableStateFlow<List<ImageAsset>?> = MutableStateFlow(null)
    //endregion

    //region implementation
    protected open fun imageAssets(): Flow<Map<TimePeriod, List<ImageAsset>?>> =
        imageStore.get()
            .map { result ->
                when (result) {
                    is TodayImageStore.Result.Cached -> result.data
                    is TodayImageStore.Result.Error -> null
                    is TodayImageStore.Result.Network -> result.data
                }?.run {
                    // Periods without their own images fall back to the shared set
                    val allImages = all
                    // A null or empty period list is replaced by the shared list; with morning
                    // empty and all as [a, b], Morning maps to [a, b]. Error results become null
                    // and are filtered out below, so an error keeps the last map.
                    val morningImages = morning.let { if (it.isNullOrEmpty()) allImages else it }
                    val afternoonImages = afternoon.let { if (it.isNullOrEmpty()) allImages else it }
                    val eveningImages = evening.let { if (it.isNullOrEmpty()) allImages else it }
                    mapOf(
                        TimePeriod.Morning to morningImages,
                        TimePeriod.Afternoon to afternoonImages,
                        TimePeriod.Evening to eveningImages
                    )
                }
            }
            .filterNotNull()
            .distinctUntilChanged()
            .onStart {
                // Lets combine start before the store answers, so the first greetings carry null
                // images.
                emit(emptyMap())
            }

    protected open fun timePeriod(): Flow<TimePeriod> = currentTimeFlow().mapNotNull { value ->
        with(value) {
            when {
                // Hours 5 to 12 give Morning and 12 to 18 Afternoon; anything else, such as 03:00
                // or 19:30, ends up Evening. distinctUntilChanged passes a period only when it
                // changes.
                this >= withHour(5) && this < withHour(12) -> TimePeriod.Morning
                this >= withHour(12) && this < withHour(18) -> TimePeriod.Afternoon
                this < withHour(18) && this >= withHour(5) -> null
                else -> TimePeriod.Evening
            }
        }
    }.distinctUntilChanged()

    /**
     * A null or empty first name picks the nameless text; otherwise the name replaces the
     * placeholder, matched with case, so "Ana" fills every "{:user.name:}".
     */
    protected open fun greeting(timePeriod: TimePeriod, user: User?): String = user?.profile?.firstName.let { name ->
        if (name.isNullOrEmpty()) when (timePeriod) {
            TimePeriod.Morning -> semantics.todayGreetingMorning()
            TimePeriod.Afternoon -> semantics.todayGreetingAfternoon()
            TimePeriod.Evening -> semantics.todayGreetingEvening()
        } else {
            when (timePeriod) {
                TimePeriod.Morning -> semantics.todayGreetingMorningName()
                TimePeriod.Afternoon -> semantics.todayGreetingAfternoonName()
                TimePeriod.Evening -> semantics.todayGreetingEveningName()
            }.replace(
                "{:user.name:}", name, false
            )
        }
    }
    //endregion
}
