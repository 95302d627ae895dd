/*
 * Returns the constructor's values whatever entity type is passed in. A preview can therefore set
 * the shape, tabs, filter button and placeholder directly. By default it gives square thumbnails,
 * no tabs, no filter button and an empty placeholder URL.
 */
package com.pritelor.entitylist.feature.entitylist.config

import com.pritelor.entitylist.feature.model.EntityListTab
import com.pritelor.ui.composables.ThumbnailShape

/** A fixed layout for previews, the same for every entity type. */
class PreviewEntityListConfig(
    private val thumbnailShape: ThumbnailShape = ThumbnailShape.Square,
    private val entityListTabs: List<EntityListTab> = emptyList(),
    private val filtersButtonEnabled: Boolean = false,
    private val thumbnailPlaceholderUrl: String = "",
) : EntityListConfig {
    /**
     * The entityType argument is ignored here, and the same holds for every getter below.
     */
    override fun getThumbnailShape(entityType: String) = thumbnailShape

    override fun getThumbnailPlaceholderUrl(entityType: String) = thumbnailPlaceholderUrl

    override fun getEntityListTabs(entityType: String) = entityListTabs

    override fun getEntityShowFilter(entityType: String) = filtersButtonEnabled
}
