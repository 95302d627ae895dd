/*
 * Holds one quick-links container for the discover feature as an immutable value: the shared
 * Container fields plus a dark-overlay flag and its list of QuickLink items.
 */
package com.pritelor.library.feature.discover.domain.model.quicklinks

import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.view.model.container.ContainerType

data class QuickLinksContainer(
    override val id: String,
    override val sortOrder: Int,
    override val title: String,
    override val type: ContainerType,
    val darkOverlay: Boolean,
    val quickLinks: List<QuickLink>
) : Container
