package com.pritelor.entitylist.data.model

import com.pritelor.filters.data.model.ChildCategoryFilterDTO

/**
 * An entity category under a parent category.
 */
data class EntityChildCategoryFilterDTO(
    val serial: String,
    val name: String,
    override val showInFilters: Boolean = true,
) : ChildCategoryFilterDTO {
    override val id: String get() = serial
}
