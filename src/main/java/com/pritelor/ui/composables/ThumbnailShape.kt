package com.pritelor.ui.composables

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sealed class encapsulating the possible thumbnail shapes.
 */
sealed class ThumbnailShape {
  /** Circle */
  data object Circle : ThumbnailShape()

  /** Rounded square */
  data object RoundedSquare : ThumbnailShape()

  /** Rounded square customised */
  data class RoundedSquareCustom(
    val topStart: Dp = 0.dp,
    val bottomStart: Dp = 0.dp,
    val topEnd: Dp = 0.dp,
    val bottomEnd: Dp = 0.dp,
  ) : ThumbnailShape()

  /** Unrounded square */
  data object Square : ThumbnailShape()
}
