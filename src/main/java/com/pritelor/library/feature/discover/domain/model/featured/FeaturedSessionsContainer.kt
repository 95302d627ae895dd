/*
 * Container fields plus a visible-item cap and a deeplink Uri, with no list id, compared and
 * copied by value as a data class.
 */
package com.pritelor.library.feature.discover.domain.model.featured

import android.net.Uri

import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

data class FeaturedSessionsContainer(
    override val id: String,
    override val sortOrder: Int,
    override val title: String,
    override val type: ContainerType,
    val maxVisibleCount: Int,
    val deeplink: Uri
) : Container
