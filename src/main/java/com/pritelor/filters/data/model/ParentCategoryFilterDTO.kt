package com.pritelor.filters.data.model

/**
 * A top-level category a list can be filtered by; its children narrow it down.
 */
interface ParentCategoryFilterDTO {
    val filterId: String
}
