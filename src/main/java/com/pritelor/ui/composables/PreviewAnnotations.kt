package com.pritelor.ui.composables

import androidx.compose.ui.tooling.preview.Preview

/** A preview on the developer's own screen size only. */
@Preview(name = "Local", showBackground = true)
annotation class LocalPreview

/** A preview on a phone, a small phone and a tablet, so layout changes show across screen sizes. */
@Preview(name = "Phone", device = "spec:width=411dp,height=891dp", showBackground = true)
@Preview(name = "Small phone", device = "spec:width=360dp,height=640dp", showBackground = true)
@Preview(name = "Tablet", device = "spec:width=1280dp,height=800dp,dpi=240", showBackground = true)
annotation class SampleDevices
