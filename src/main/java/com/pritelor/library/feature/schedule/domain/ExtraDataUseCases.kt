/*
 * Enriches schedule item lists with extra data. DefaultExtraDataUseCase is an Rx transformer: for
 * each list it subscribes to all sources, combines their latest maps by item id, and clones the
 * items that accept extra data. DataExtensionExtraDataSource is one such source. It reads data
 * extension rows for the items' ids and converts each value with the use case registered for its
 * key, such as TypePhraseDataExtensionUseCase.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.domain.model.ExtraDataClonable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * Adds the extra data of all [extraDataSources] to the items that can hold it; the sources are
 * asked again for each new list of items.
 */
open class DefaultExtraDataUseCase(
    protected val extraDataSources: List<ExtraDataSource>
) : ExtraDataUseCase {

    override fun apply(upstream: Observable<List<TemporalScheduleItem>>): ObservableSource<List<TemporalScheduleItem>> =
        if (extraDataSources.isEmpty()) {
            upstream
        } else {
            // switchMap drops the previous list's sources when a new list arrives, so older extra
            // data is not merged into newer items. combineLatest emits only once every source has
            // emitted.
            upstream.switchMap { items ->
                Observable.combineLatest(extraDataSources.map { it.getExtraData(items) }) { results ->
                    @Suppress("UNCHECKED_CAST")
                    merge(items, results.map { it as Map<ObjectIdentifier, Map<String, Any>> })
                }
            }
        }

    protected open fun merge(
        items: List<TemporalScheduleItem>,
        results: List<Map<ObjectIdentifier, Map<String, Any>>>
    ): List<TemporalScheduleItem> = items.map { item ->
        val extra = results.mapNotNull { it[item.id] }
        // Items with no extra data, or that cannot be cloned, pass through unchanged. Otherwise
        // the sources' maps are folded in order, so a later source wins on a shared key, and the
        // result overrides the item's own data. For example, existing {a=1} with sources {a=2} and
        // {a=3, b=4} gives {a=3, b=4}.
        if (extra.isEmpty() || item !is ExtraDataClonable) {
            item
        } else {
            val merged = (item.extraData ?: emptyMap()) + extra.fold(emptyMap<String, Any>()) { acc, map -> acc + map }
            (item.clone(merged) as? TemporalScheduleItem) ?: item
        }
    }
}

/**
 * Extra data from the schedule database's data extensions: each key of [extensionUseCase] is read
 * for the items and its value is turned into the extra-data value by the key's use case.
 */
open class DataExtensionExtraDataSource(
    protected val extensionUseCase: Map<String, DataExtensionUseCase>,
    protected val scheduleRepository: ScheduleRepository
) : ExtraDataSource {
    override fun getExtraData(items: List<TemporalScheduleItem>): Observable<Map<ObjectIdentifier, Map<String, Any>>> {
        // With no keys or no items, it emits one empty map at once and runs no query.
        if (extensionUseCase.isEmpty() || items.isEmpty()) return Observable.just(emptyMap())
        // Keys each raw id to its item's object type. If two items share a raw id, the last item's
        // type is kept.
        val types = items.associate { it.id.id to it.id.objectType }
        return scheduleRepository.getDataExtensions(extensionUseCase.keys.toList(), items.map { it.id })
            .map { models ->
                val result = mutableMapOf<ObjectIdentifier, MutableMap<String, Any>>()
                models.forEach { model ->
                    val value = extensionUseCase[model.key]?.transform(model) ?: return@forEach
                    // Falls back to the row's own type when no item had that raw id.
                    val id = ObjectIdentifier(types[model.id] ?: model.type, model.id)
                    result.getOrPut(id) { mutableMapOf() }[model.key] = value
                }
                result as Map<ObjectIdentifier, Map<String, Any>>
            }
            .toObservable()
    }
}

/**
 * The "type_phrase" data extension: its text, when not blank.
 */
open class TypePhraseDataExtensionUseCase : DataExtensionUseCase {
    /**
     * Values that are not strings, or are blank, give null, so the data source skips them.
     */
    override fun transform(model: DataExtensionModel): Any? =
        (model.value as? String)?.takeIf { it.isNotBlank() }
}
