/*
 * Calls LoadingIndicator with no arguments, under the same @SampleDevices annotation as the other
 * sample functions.
 */
package com.pritelor.ui.composables

import androidx.compose.runtime.Composable

@Composable
@SampleDevices
private fun LoadingProgressIndicatorPreview() {
    LoadingIndicator()
}
