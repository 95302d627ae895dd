/*
 * Keeps one shared composable lambda that draws LoadingIndicator for reuse.
 */
package com.pritelor.feature.common

import androidx.compose.runtime.Composable

object ComposableSingletonsLoadingIndicator {
    val loadingIndicatorContent: @Composable () -> Unit = { LoadingIndicator() }
}
