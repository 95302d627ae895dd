package com.pritelor.screen.map

import com.pritelor.map.MapRegion

/**
 * The [DeepMapCreator]s the modules registered, by key (the creator type's class name).
 */
class DeepMapCreatorRegistry {

    private val creators = LinkedHashMap<String, DeepMapCreator>()

    @Synchronized
    fun register(key: String, creator: DeepMapCreator) {
        creators[key] = creator
    }

    /**
     * The first registered creator that handles [mapRegion], null when none does.
     */
    @Synchronized
    fun creatorFor(mapRegion: MapRegion): DeepMapCreator? =
        creators.values.firstOrNull { it.canHandle(mapRegion) }
}
