package com.pritelor.feature.exchangesuccess.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/** The exchange's content coming in: it fades in while growing to its size, once, when first shown. */
@Composable
fun ExchangeSuccessAnimation(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val visible = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = fadeIn() + scaleIn(initialScale = 0.8f),
    ) {
        content()
    }
}
