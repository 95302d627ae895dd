/*
 * Describes one recommendations container as an immutable value: the shared Container fields plus
 * a visible-item limit, object type and subtype, source, deeplink Uri and display hints.
 */
package com.pritelor.library.feature.discover.domain.model.recommendations

import android.net.Uri
import com.pritelor.library.feature.discover.domain.SourceType
import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

/**
 * Has the same fields as RecommendationsContainer plus three nullable layout and image fields;
 * null in any of them means that value was not set.
 */
data class EntitiesRecommendationsContainer(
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
    val layoutType: String?,
    val imageLayout: String?,
    val withImage: Boolean?,
) : Container
