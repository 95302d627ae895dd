/*
 * Immutable screen state that pairs an optional container, null by default, with a take-over
 * render state starting at Empty.
 */
package com.pritelor.library.feature.discover.view.model.discovermore

import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState

data class DiscoverMoreUiState(
    val container: ContainerUiState? = null,
    val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty
)
