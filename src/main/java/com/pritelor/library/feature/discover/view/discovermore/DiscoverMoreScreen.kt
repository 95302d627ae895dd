package com.pritelor.library.feature.discover.view.discovermore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pritelor.library.feature.discover.semantics.DiscoverSemantics
import com.pritelor.library.feature.discover.util.parseColor
import com.pritelor.library.feature.discover.view.Container
import com.pritelor.library.feature.discover.view.Message
import com.pritelor.library.feature.discover.view.model.discovermore.DiscoverMoreUiState
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.R

/**
 * The Discover More screen: the one container of its state with all its rows, drawn as the Discover
 * screen draws its containers; the empty text while no container is named. A link opens through
 * [onLink].
 */
@Composable
fun DiscoverMoreScreen(
    state: DiscoverMoreUiState,
    theme: DiscoverTheme,
    semantics: DiscoverSemantics,
    onLink: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val container = state.container
    if (container == null) {
        Message(stringResource(R.string.discover_empty_title), theme, modifier)
        return
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(theme.containerBackgroundColor.parseColor())
            .verticalScroll(rememberScrollState())
    ) {
        Container(container, theme, semantics, onLink)
    }
}
