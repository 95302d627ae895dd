package com.pritelor.library.feature.schedule.api.data.model

/**
 * A session or venue category; session categories may belong to a top filter.
 */
data class Category(
    val id: String,
    val name: String,
    val pictureUrl: String?,
    val priority: Int?,
    val topFilter: CategoryTopFilter?,
) {
    /** Categories under the same top filter form one group. */
    val parentId: String? get() = topFilter?.id
}

/**
 * The top filter a category is grouped under.
 */
data class CategoryTopFilter(
    val id: String,
    val name: String,
    val priority: Int,
)

/**
 * Links an event (session or venue) to a category.
 */
data class CategoryLink(
    val id: String,
    val eventId: String,
    val categoryId: Int,
)
