/*
 * Holds one recommendations container as an immutable value: the shared Container fields plus a
 * visible-item limit, object type, source and a deeplink Uri.
 */
package com.pritelor.library.feature.discover.domain.model.recommendations

import android.net.Uri
import com.pritelor.library.feature.discover.domain.SourceType
import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

/**
 * As a data class, two instances with equal fields compare equal, and copy() can change single
 * fields while keeping the rest.
 */
data class RecommendationsContainer(
    override val id: String,
    override val sortOrder: Int,
    override val title: String,
    override val type: ContainerType,
    val maxVisibleCount: Int,
    val objType: String,
    val subType: String?,
    val detailsDisplayType: String?,
    val source: SourceType,
    val deeplink: Uri,
) : Container
