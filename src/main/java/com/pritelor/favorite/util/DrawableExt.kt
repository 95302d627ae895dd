package com.pritelor.favorite.util

import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.core.graphics.drawable.toBitmap

/** Draws the drawable once, at its own size, into a painter Compose can show. */
fun Drawable.toPainter(): Painter = BitmapPainter(toBitmap().asImageBitmap())
