/*
 * Shows a circular progress spinner centered in the space left after the system bars, with a
 * preview that renders it inside the app theme.
 */
package com.pritelor.feature.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.pritelor.feature.theme.MagicBadgeTheme

@Composable
fun LoadingIndicator(
    modifier: Modifier = Modifier
) {
    // fillMaxSize and then systemBarsPadding keep the spinner clear of the status and navigation
    // bars. The wrapContent modifiers then shrink the box to the spinner and center it in the
    // remaining area, so TopStart only positions the spinner within a box of its own size.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = Color.Transparent)
            .systemBarsPadding()
            .wrapContentHeight(Alignment.CenterVertically)
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Preview for [LoadingIndicator] in loading state.
 */
@Preview(showBackground = true)
@Composable
fun ContainerLoadingIndicatorPreview() {
    MagicBadgeTheme {
        LoadingIndicator()
    }
}
