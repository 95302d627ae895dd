/*
 * Plain immutable implementation of DiscoverEntityItem.
 */
package com.pritelor.library.feature.schedule.view.model

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.domain.model.DiscoverEntityItem

/**
 * Picture URL and subtitle default to null, so only title and id are required.
 */
data class DefaultDiscoverEntityItem(
    override val title: String,
    override val pictureUrl: String? = null,
    override val subtitle: String? = null,
    override val id: ObjectIdentifier,
) : DiscoverEntityItem
