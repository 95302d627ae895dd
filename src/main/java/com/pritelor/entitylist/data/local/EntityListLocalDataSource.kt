/*
 * Declares the suspend reads the entity list needs from the schedule database: one type's
 * entities, each entity's categories by entity id, the ordered filter map, and the child
 * categories alone.
 */
package com.pritelor.entitylist.data.local

import com.pritelor.entitylist.data.model.EntityListDTO
import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO

/**
 * The entity lists and their category filters as the schedule database holds them.
 */
interface EntityListLocalDataSource {
    /**
     * Null means the list could not be read, and the view model then shows its error state.
     */
    suspend fun getEntities(type: String): EntityListDTO?

    suspend fun getEntityCategoryMapByType(
        type: String,
    ): Map<String, Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>>>

    /**
     * The view model walks this map in its own order, so the key order is the category order on
     * the filters screen.
     */
    suspend fun getFiltersAndKeepOrder(): Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>>

    suspend fun getOnlyChildCategories(): Map<String, Pair<String, String>>
}
