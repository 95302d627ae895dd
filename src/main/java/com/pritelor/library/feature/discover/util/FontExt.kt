package com.pritelor.library.feature.discover.util

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit

/**
 * A font size kept as a dimension resource (in sp), as a Compose text size: the resource's pixels
 * turned back into sp with the screen's density and font scale.
 */
@Composable
fun fontDimensionResource(@DimenRes newRes: Int): TextUnit {
    val pixels = LocalContext.current.resources.getDimension(newRes)
    return with(LocalDensity.current) { pixels.toSp() }
}
