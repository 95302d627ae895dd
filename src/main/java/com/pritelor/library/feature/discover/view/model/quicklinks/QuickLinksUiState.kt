/*
 * Every field has a default, so a no-argument instance has an empty id and title, UNKNOWN type,
 * sortOrder -1, Loading state, no overlay and no links.
 */
package com.pritelor.library.feature.discover.view.model.quicklinks

import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLink
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState

/**
 * Being a data class, updates go through copy, which keeps every field that is not named.
 */
data class QuickLinksUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: ContainerType = ContainerType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: ContainerViewState = ContainerViewState.Loading,
    val darkOverlay: Boolean = false,
    val quickLinks: List<QuickLink> = emptyList()
) : ContainerUiState
