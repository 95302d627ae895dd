package com.pritelor.share

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.share.feature.export.ShareExporter
import com.pritelor.share.feature.render.ShareRenderer

/**
 * Sharing an item as a card: the renderer that draws it and the exporter that makes the send intent.
 */
interface ShareComponent : AppComponent {
    val shareExporter: ShareExporter

    fun getShareRender(context: Context): ShareRenderer
}
