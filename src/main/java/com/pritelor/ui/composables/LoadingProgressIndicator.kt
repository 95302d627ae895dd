/*
 * Shows a default circular progress spinner centered on a transparent full-screen box, plus a
 * preview that renders it inside the app theme. Any modifier from the caller is applied before the
 * fixed chain.
 */
package com.pritelor.ui.composables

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
import com.pritelor.ui.composables.theme.Material3Theme

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    // Order matters: fillMaxSize claims the whole screen, systemBarsPadding then keeps the spinner
    // clear of the status and navigation bars, and the two wrapContent calls let the spinner keep
    // its own size, centered in the space that remains.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color = Color.Transparent)
            .systemBarsPadding()
            .wrapContentHeight(Alignment.CenterVertically)
            .wrapContentWidth(Alignment.CenterHorizontally)
    ) {
        CircularProgressIndicator()
    }
}

//    LOCAL VISUAL PREVIEW
@LocalPreview
@Composable
fun ContainerLoadingIndicatorPreview() {
    Material3Theme {
        LoadingIndicator()
    }
}
