/*
 * Combines an interests API and a local interests source by delegation, and turns favorite changes
 * into a stream of updated interests. Construction starts collecting favorite-change events from
 * the event bus in the given scope. Each change is resolved to interests through the source and
 * emitted on a shared flow, which is exposed as an RxJava Observable. A successful local write is
 * emitted the same way.
 */
package com.pritelor.interests.feature.data

import com.selbero.azimov.model.bus.AppEvent
import com.selbero.azimov.model.bus.EventBus
import com.selbero.azimov.pojo.FavoriteChange
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asObservable

internal open class InterestsRepository(
    private val interestsApi: InterestsApi,
    private val interestsSource: InterestsSource,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus
) : InterestsSource by interestsSource, InterestsApi by interestsApi {

    /**
     * With no replay or buffer, an interest emitted while nobody collects is dropped, and emit
     * suspends until current collectors take it.
     */
    private val onFavoriteChange = MutableSharedFlow<Interest>()

    init {
        // This collection runs until coroutineScope is cancelled.
        coroutineScope.launch {
            eventBus
                .events
                .filter { it is AppEvent.FavChange }
                .collect { onFavoriteChange((it as AppEvent.FavChange).favoriteChange) }
        }
    }

    /**
     * Returns at once; in a coroutine, each entry's serial gives a session type, which with the
     * data object builds the identifier passed to getInterest, and unknown interests are left out.
     */
    open fun onFavoriteChange(favoriteChange: FavoriteChange) {
        coroutineScope.launch {
            val interests = mutableListOf<Interest>()

            // Entries without a data object are skipped
            favoriteChange.favoriteInfos
                .mapNotNull { it.dataObject }
                .forEach {
                    val sessionType = interestsSource.getSessionType(
                        it.serial
                    )

                    val identifier = it.asObjectIdentifier(sessionType)

                    val interest = interestsSource.getInterest(identifier)

                    if (interest != null) {
                        interests.add(interest)
                    }
                }

            // Emits only after every lookup finishes, in favoriteInfos order.
            interests.forEach { onFavoriteChange.emit(it) }
        }
    }

    /**
     * A subscriber sees only interests emitted after it subscribes.
     */
    open val updates: Observable<Interest> get() = onFavoriteChange.asObservable()

    override suspend fun setInterest(interest: Interest): Boolean {
        val changed = interestsSource.setInterest(interest)

        if (changed) {
            // Launched rather than awaited, so slow collectors don't delay the returned result.
            coroutineScope.launch {
                onFavoriteChange.emit(interest)
            }
        }

        return changed
    }
}
