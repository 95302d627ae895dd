package com.pritelor.library.feature.discover.view.model.welcome

import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState

/**
 * UI state model for Welcome containers.
 *
 * Welcome data is nested directly inside this model.
 *
 * @property subtitle Description text
 * @property bgColor Background color (hex format)
 * @property image Optional image
 * @property action Optional action
 */
data class WelcomeUiState(
    override val id: String,
    override val title: String,
    override val type: ContainerType,
    override val sortOrder: Int,
    override val currentState: ContainerViewState = ContainerViewState.Loading,

    val subtitle: String = "",
    val bgColor: String = "#8E8E93",
    val image: WelcomeImage? = null,
    val action: WelcomeAction? = null
) : ContainerUiState
