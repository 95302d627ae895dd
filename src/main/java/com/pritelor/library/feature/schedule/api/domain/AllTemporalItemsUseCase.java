package com.pritelor.library.feature.schedule.api.domain;

import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * All the schedule's temporal items (sessions, private and locked sessions, and any registered
 * source), merged in one list. A Java interface so Kotlin callers may read it both as
 * {@code getAllItems()} and as the {@code allItems} property.
 */
public interface AllTemporalItemsUseCase {
    Observable<List<TemporalScheduleItem>> getAllItems();
}
