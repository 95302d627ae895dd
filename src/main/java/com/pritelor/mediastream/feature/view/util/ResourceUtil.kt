/*
 * Reads a dimension resource and reuses its number as sp, so a 16dp resource becomes 16.sp.
 */
package com.pritelor.mediastream.feature.view.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun fontDimensionResource(id: Int): TextUnit {
    return dimensionResource(id).value.sp
}
