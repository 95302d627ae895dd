/*
 * Declares three read-only int theme values and a loadResources step that takes a Context to fill
 * them.
 */
package com.pritelor.pointr.presentation.theme

import android.content.Context

interface PointrTheme {

    fun loadResources(context: Context)

    val quickActionItemTitleTextStyle: Int
    val quickActionItemSubtitleTextStyle: Int
    val quickActionItemThumbnailBgColor: Int

}
