/*
 * Wraps screen content in a full-size box that marks the system bar and display cutout insets as
 * consumed for everything inside it.
 */
package com.pritelor.ui.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ScreenInsetsComposableWrapper(content: @Composable () -> Unit) {
    // Consuming only marks the insets and adds no padding, so inset modifiers inside, such as
    // systemBarsPadding, then add nothing for these areas.
    Box(
        Modifier
            .fillMaxSize()
            .consumeWindowInsets(WindowInsets.systemBars.union(WindowInsets.displayCutout))
    ) { content() }
}
