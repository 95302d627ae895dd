/*
 * Declares a themable set of screen, player, list, header, caption and side-menu colors and
 * images. Colors are packed Int values, images are nullable Drawables, and every member is a var,
 * so values can be replaced after construction. loadResources receives the Context that resource
 * lookups need.
 */
package com.pritelor.mediastream.feature.view.theme

import android.content.Context
import android.graphics.drawable.Drawable

interface MediaStreamTheme {
    var screenBackgroundColor: Int
    /**
     * Every Drawable property is nullable, so readers must handle an image that is absent.
     */
    var playerPlayButtonImage: Drawable?
    var playerPauseButtonImage: Drawable?
    var playerTextColor: Int
    var listItemPlaceholderImage: Drawable?
    var listItemPlayButtonImage: Drawable?
    var listItemPauseButtonImage: Drawable?
    var detailsTextColor: Int
    var detailsBackgroundColor: Int
    var headerItemBackgroundColor: Int
    var headerItemActionTextColor: Int
    var headerItemTextColor: Int
    var headerItemSeparatorColor: Int
    var listItemTextColor: Int
    var listItemBackgroundColor: Int
    var listItemSeparatorColor: Int
    var listItemSelectedBackgroundFirstColor: Int
    var listItemSelectedBackgroundSecondColor: Int
    var screenMessageTextColor: Int
    var captionsIconImage: Drawable?
    var captionsBackgroundColor: Int
    var captionsTextColor: Int
    var captionsExpandIconImage: Drawable?
    var playingIndicatorImage: Drawable?
    var rightIndicatorImage: Drawable?
    var downIndicatorImage: Drawable?
    var sideMenuPlayerBackground: Int
    var sideMenuTextColor: Int
    var channelIndicatorImage: Drawable?
    var channelIconImage: Drawable?
    var playerBackgroundColor: Int
    var toggleOnColor: Int
    var refreshButtonBackgroundColor: Int
    var refreshButtonTextColor: Int

    /**
     * The contract sets no order relative to property reads, so values read before this call are
     * whatever the implementation starts with.
     */
    fun loadResources(context: Context)
}
