package com.pritelor.filters.presentation.model

/**
 * An item a category filter can keep or drop: it matches when one of its category ids is selected.
 */
interface FilterableItem {
    fun categoryIds(): Set<String>
}
