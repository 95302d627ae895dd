package com.pritelor.mediastream.feature.view.components

import androidx.compose.ui.tooling.preview.Preview

/** Preview of a media stream component on a light background. */
@Preview(showBackground = true)
annotation class MediaStreamPreview
