/*
 * Top-level Compose color constants, emitted into a JVM class named ColorKt for Java callers.
 */
@file:JvmName("ColorKt")

package com.pritelor.mediastream.feature.view.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFFF0000)
val Purple500 = Color(0xFFFF00EE)
val Purple700 = Color(0xFFFF00EE)
val Teal200 = Color(0xFF03DAC5)
