package com.pritelor.library.feature.schedule.domain

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.schedule.api.data.model.Entity
import com.pritelor.library.feature.schedule.domain.model.DiscoverEntityItem
import com.pritelor.library.feature.schedule.view.model.DefaultDiscoverEntityItem

/**
 * A recommended entity of the given object type as a Discover entity item; a missing title is empty.
 */
open class DiscoverEntityTransformer {
    open fun transform(entity: Entity, objectType: String): DiscoverEntityItem = DefaultDiscoverEntityItem(
        title = entity.title ?: "",
        pictureUrl = entity.pictureUrl,
        subtitle = entity.subtitle?.ifEmpty { null },
        id = ObjectIdentifier(ObjectType(objectType), entity.id),
    )
}
