package com.pritelor.entitylist.feature.common.util

import androidx.compose.ui.tooling.preview.Preview

/** A preview at the usual font scales, so text that grows with the user's font size can be checked. */
@Preview(name = "Font 100%", fontScale = 1f, showBackground = true)
@Preview(name = "Font 150%", fontScale = 1.5f, showBackground = true)
@Preview(name = "Font 200%", fontScale = 2f, showBackground = true)
annotation class FontScalePreviews
