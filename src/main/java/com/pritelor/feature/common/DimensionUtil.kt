package com.pritelor.feature.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** This size in whole pixels on the current screen. */
@Composable
fun Dp.toPxInt(): Int = with(LocalDensity.current) { roundToPx() }
