/*
 * Holds the Pointr theme values that the quick action list reads. The three fields start at 0 and
 * keep that value until loadResources is called with a Context, which fills them from app
 * resources.
 */
package com.pritelor.pointr.presentation.theme

import android.content.Context

import com.pritelor.pointr.R
import com.selbero.azimov.model.Theme

internal open class DefaultPointrTheme : PointrTheme {
    override var quickActionItemTitleTextStyle: Int = 0
    override var quickActionItemSubtitleTextStyle: Int = 0
    override var quickActionItemThumbnailBgColor: Int = 0

    override fun loadResources(context: Context) {
        // Pointr related resources
        quickActionItemTitleTextStyle =
            Theme.getDimensionIntRes(R.integer.pointr_quick_action_item_title_text_style)
        quickActionItemSubtitleTextStyle =
            Theme.getDimensionIntRes(R.integer.pointr_quick_action_item_subtitle_text_style)
        quickActionItemThumbnailBgColor =
            Theme.getColor(context, "pointr_quick_action_item_thumbnail_bg_color", true)
    }
}
