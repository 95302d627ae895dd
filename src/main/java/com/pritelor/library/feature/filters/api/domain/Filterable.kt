package com.pritelor.library.feature.filters.api.domain

import com.pritelor.core.model.ObjectIdentifier

/**
 * Something a filter screen counts and filters: its id and the category ids it is tagged with.
 */
interface Filterable {
    val filterableId: ObjectIdentifier
    val filterableCategoryIds: Set<String>
}
