package com.pritelor.filters.data.model

/**
 * A category under a [ParentCategoryFilterDTO].
 */
interface ChildCategoryFilterDTO {
    val id: String
    val showInFilters: Boolean
}
