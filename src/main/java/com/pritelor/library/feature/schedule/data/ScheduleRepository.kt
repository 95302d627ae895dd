package com.pritelor.library.feature.schedule.data

import com.pritelor.library.feature.schedule.api.data.LocalDataSource

/**
 * The schedule's sessions, categories and data extensions.
 */
interface ScheduleRepository : LocalDataSource

/**
 * Reads everything from the local schedule database.
 */
open class DefaultScheduleRepository(
    protected val localDataSource: LocalDataSource
) : ScheduleRepository, LocalDataSource by localDataSource
