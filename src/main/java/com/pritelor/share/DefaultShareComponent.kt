/*
 * Supplies sharing for the app. The exporter and every renderer share one ShareSemantics instance,
 * created lazily on first use. The exporter is built lazily with the component's context. Each
 * getShareRender call builds a new card renderer, with colours resolved from the context it is
 * given.
 */
package com.pritelor.share

import android.content.Context
import androidx.core.content.ContextCompat
import com.pritelor.share.feature.export.ShareExporter
import com.pritelor.share.feature.render.CardShareRenderer
import com.pritelor.share.feature.render.ShareRenderer
import com.pritelor.share.feature.semantics.ShareSemantics

/**
 * Shares items as a card image (share_card_* colours) sent with a PNG through the app's file provider.
 */
class DefaultShareComponent(private val context: Context) : ShareComponent {

    private val semantics by lazy { ShareSemantics() }

    override val shareExporter: ShareExporter by lazy { ShareExporter(context, semantics) }

    /**
     * Resolved from the caller's context on each call, so they follow that context's current
     * configuration.
     */
    override fun getShareRender(context: Context): ShareRenderer = CardShareRenderer(
        cardColor = ContextCompat.getColor(context, R.color.share_card_background),
        borderColor = ContextCompat.getColor(context, R.color.share_card_border),
        thumbnailColor = ContextCompat.getColor(context, R.color.share_card_thumbnail),
        titleColor = ContextCompat.getColor(context, R.color.share_card_title),
        subtitleColor = ContextCompat.getColor(context, R.color.share_card_subtitle),
        infoColor = ContextCompat.getColor(context, R.color.share_card_info),
        shadowColor = ContextCompat.getColor(context, R.color.share_card_shadow),
        semantics = semantics,
    )
}
