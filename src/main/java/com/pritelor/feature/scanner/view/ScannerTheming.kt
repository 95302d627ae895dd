/*
 * Carries the title and confirmation colors, which stay transparent unless set.
 */
package com.pritelor.feature.scanner.view

import androidx.compose.ui.graphics.Color

data class ScannerTheming(
    val scannerTitleColor: Color = Color.Transparent,
    val scannerConfirmationColor: Color = Color.Transparent,
)
