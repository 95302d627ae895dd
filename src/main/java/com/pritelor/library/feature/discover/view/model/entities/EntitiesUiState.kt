/*
 * Describes one container of entities through the ContainerUiState contract, adding the entity
 * list, a deeplink and image and layout options. Every field except the placeholder drawable has a
 * default, so a new instance starts in the Loading view state.
 */
package com.pritelor.library.feature.discover.view.model.entities

import android.graphics.drawable.Drawable
import android.net.Uri

import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.schedule.view.model.EntityViewModel

/**
 * Only placeHolderDrawable must be passed. The defaults leave the container blank: empty id and
 * title, UNKNOWN type, sortOrder -1, no entities and Uri.EMPTY as deeplink.
 */
data class EntitiesUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: ContainerType = ContainerType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: ContainerViewState = ContainerViewState.Loading,
    val showMoreInfo: Boolean = false,
    val entities: List<EntityViewModel> = listOf(),
    val deeplink: Uri = Uri.EMPTY,
    val layoutType: LayoutType = LayoutType.COMPACT,
    val imageLayout: ImageLayout = ImageLayout.SQUARE,
    val withImage: Boolean = true,
    val placeHolderDrawable: Drawable,
) : ContainerUiState
