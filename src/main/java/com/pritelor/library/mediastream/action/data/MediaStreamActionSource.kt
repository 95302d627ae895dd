/*
 * Turns schedule data extensions stored under the configured key into media stream action models,
 * either by a single blocking lookup or as streams. getActions records each requested id list in a
 * subject. getUpdates collects every id ever requested, queries again when that set grows, and
 * diffs each result against the previous one so it emits only entries that were added, changed or
 * removed. An action is Loaded only when its object id parses as a number and availability reports
 * it available.
 */
package com.pritelor.library.mediastream.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.domain.usecase.MediaItemAvailability
import com.pritelor.mediastream.feature.domain.usecase.MediaItemAvailabilityUseCase
import com.selbero.azimov.model.Event
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Source of media stream actions.
 */
open class MediaStreamActionSource(
    protected val config: MediaStreamConfig,
    protected val repo: ScheduleRepository,
    protected val availabilityUseCase: MediaItemAvailabilityUseCase
) : ActionSource<MediaStreamActionModel> {

    protected open val idSubject = BehaviorSubject.create<List<ObjectIdentifier>>()

    override fun getAction(objectIdentifier: ObjectIdentifier): MediaStreamActionModel {
        val dataExtension = repo.getDataExtensions(
            listOf(config.dataExtensionKey),
            listOf(objectIdentifier)
        )
            .blockingFirst()
            .firstOrNull()

        // getAction blocks until the repository's first emission. If no extension exists for the
        // id, it falls back to an Empty action with no id.
        return dataExtension?.let { transformDataExtension(it) } ?: getDefaultAction(objectIdentifier)
    }

    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<MediaStreamActionModel>> {
        // This runs at call time, so getUpdates learns of these ids even if the returned stream is
        // never subscribed.
        idSubject.onNext(objectIdentifiers)
        return repo.getDataExtensions(
            listOf(config.dataExtensionKey),
            objectIdentifiers
        )
            .toObservable()
            .map { dex -> dex.map { transformDataExtension(it) } }
    }

    override fun getDefaultAction(objectIdentifier: ObjectIdentifier) =
        MediaStreamActionModel(objectIdentifier, null, MediaStreamActionModel.State.Empty)

    override fun getUpdates(): Observable<MediaStreamActionModel> {
        // The scan keeps a union that only grows, so requesting [a,b] and then [b,c] gives
        // {a,b,c}. distinctUntilChanged skips a query when a request adds no new id, and switchMap
        // drops the stream of the previous query.
        return idSubject
            .map { it.toSet() }
            .scan { old, new -> old + new }
            .distinctUntilChanged()
            .switchMap { ids ->
                repo.getDataExtensions(
                    listOf(config.dataExtensionKey),
                    ids.toList()
                ).toObservable()
            }
            .map { dataExtensions ->
                dataExtensions.map { it.id to it }.toMap() to listOf<DataExtensionModel>()
            }
            .scan { old: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>, new: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> ->
                val new = new.first
                val old = old.first
                // The seed pair carries an empty list, so the first result emits nothing. With an
                // old map {a:x, b:y} and a new map {b:y2, c:z}, this emits c as added, a with an
                // empty value as removed, and y2 as changed; unchanged entries yield nothing.
                new to mutableListOf<DataExtensionModel>().apply {
                    addAll((new.keys - old.keys).mapNotNull { new[it] })
                    addAll(old.mapNotNull { (k, v) ->
                        when {
                            new.containsKey(k).not() -> v.copy(value = "") // Mark as deleted with an empty value
                            v != new[k] -> new[k]
                            else -> null
                        }
                    })
                }
            }
            .map { (_, dataExtensions) ->
                dataExtensions.map { transformDataExtension(it) }
            }
            .flatMapIterable { it }
    }

    /**
     * Transforms the data extension into the action.
     */
    protected fun transformDataExtension(
        dataExtensionModel: DataExtensionModel
    ) = MediaStreamActionModel(
        objectIdentifier = ObjectIdentifier(dataExtensionModel.type, dataExtensionModel.id),
        id = (dataExtensionModel.value as? String)?.takeIf { it.isNotEmpty() },
        state = dataExtensionModel.id.toLongOrNull()
            ?.let { id ->
                when (availabilityUseCase(Event(id))) {
                    // Any other availability result, or an id that is not a number, gives Empty.
                    MediaItemAvailability.AVAILABLE -> MediaStreamActionModel.State.Loaded
                    else -> MediaStreamActionModel.State.Empty
                }
            }
            ?: MediaStreamActionModel.State.Empty
    )

    override fun setAction(updatedAction: MediaStreamActionModel) = updatedAction
}
