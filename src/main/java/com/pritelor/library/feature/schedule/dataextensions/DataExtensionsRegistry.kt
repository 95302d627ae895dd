package com.pritelor.library.feature.schedule.dataextensions

import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase

/**
 * The data extension keys known to the schedule, each with the use case reading its value.
 */
interface DataExtensionsRegistry {
    fun register(key: String, useCase: DataExtensionUseCase)
    fun getAll(): Map<String, DataExtensionUseCase>
}

open class DefaultDataExtensionsRegistry : DataExtensionsRegistry {
    private val useCases = LinkedHashMap<String, DataExtensionUseCase>()

    @Synchronized
    override fun register(key: String, useCase: DataExtensionUseCase) {
        useCases[key] = useCase
    }

    @Synchronized
    override fun getAll(): Map<String, DataExtensionUseCase> = LinkedHashMap(useCases)
}
