/*
 * Defines fixed ARGB colors as Compose Color values, with full alpha.
 */
package com.pritelor.feature.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFFF0000)
val Purple500 = Color(0xFFFF00EE)
val Purple700 = Color(0xFFFF00EE)
val Teal200 = Color(0xFF03DAC5)
