/*
 * Models one list entry and exposes its category ids for filtering; the ids come only from
 * categoryMap, never from the categories list.
 */
package com.pritelor.entitylist.feature.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.filters.data.model.ChildCategoryFilterDTO
import com.pritelor.filters.data.model.ParentCategoryFilterDTO
import com.pritelor.filters.presentation.model.FilterableItem

data class Entity(
        val identifier: ObjectIdentifier,
        val originalSerial: String?,
        val title: String,
        val subtitle: String?,
        val thumbnailURL: String?,
        val categories: List<EntityCategory>,
        val favorited: Boolean,
        val isPending: Boolean,
        val categoryMap: Map<ParentCategoryFilterDTO, List<ChildCategoryFilterDTO>> = emptyMap()
): FilterableItem
{
    // Example: {A: [], B: [b1, b2]} yields {A.filterId, b1, b2}, and an empty map yields an empty
    // set.
    override fun categoryIds(): Set<String>
    {
        // Because a set is built, a child id listed under two parents appears once.
        return buildSet {
            for ((parent,children) in categoryMap)
            {
                // A parent category without children counts as a category itself
                if (children.isEmpty()) add(parent.filterId)
                addAll(children.map { it.id })
            }
        }
    }
}
