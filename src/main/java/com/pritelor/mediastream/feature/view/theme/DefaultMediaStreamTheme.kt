/*
 * Supplies the default media stream look by filling the properties that MediaStreamTheme declares.
 * loadResources reads colors through Theme.getColor with a Context and drawables through
 * Theme.getDrawable by resource name, then stores them in the mutable properties below. Until
 * loadResources runs, every color is 0 and every drawable is null, so callers must invoke it
 * before reading any value. Calling it again overwrites each property with freshly looked-up
 * values.
 */
package com.pritelor.mediastream.feature.view.theme

import android.content.Context
import android.graphics.drawable.Drawable
import com.selbero.azimov.R
import com.selbero.azimov.model.Theme

class DefaultMediaStreamTheme : MediaStreamTheme {

    /**
     * Assigns every color and drawable property declared in this class. Because the property
     * initializers run at construction, this call replaces their 0 and null defaults rather than
     * being undone by them.
     */
    override fun loadResources(context: Context) {
        // Unlike the other colors, this one comes from the imported com.selbero.azimov R class,
        // not the media stream module's R, so it follows the host app's main background resource.
        screenBackgroundColor = Theme.getColor(context, R.color.default_main_bg)
        screenMessageTextColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_screen_message_text_color)

        playerBackgroundColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_player_background_color)
        playerTextColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_player_text_color)

        listItemBackgroundColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_list_item_background_color)
        listItemSeparatorColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_list_item_separator_color)
        listItemSelectedBackgroundFirstColor =
            Theme.getColor(
                context,
                com.pritelor.mediastream.R.color.media_stream_list_item_selected_background_first_color
            )
        listItemSelectedBackgroundSecondColor =
            Theme.getColor(
                context,
                com.pritelor.mediastream.R.color.media_stream_list_item_selected_background_second_color
            )
        listItemTextColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_list_item_text_color)

        headerItemBackgroundColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_header_item_background_color)
        headerItemSeparatorColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_header_item_separator_color)
        headerItemTextColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_header_item_text_color)
        headerItemActionTextColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_header_item_action_text_color)

        refreshButtonBackgroundColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_refresh_button_background_color)
        refreshButtonTextColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_refresh_button_text_color)

        // The side menu reuses the same player background and player text color resources, so
        // editing those resources changes both the player and the side menu.
        sideMenuPlayerBackground =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_player_background_color)
        sideMenuTextColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_player_text_color)

        toggleOnColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_toggle_on_color)

        captionsBackgroundColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_captions_background_color)
        captionsTextColor = Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_captions_text_color)

        detailsTextColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_details_text_color)
        detailsBackgroundColor =
            Theme.getColor(context, com.pritelor.mediastream.R.color.media_stream_details_background_color)

        // Drawables are looked up by name string rather than by R id, and no Context is passed. A
        // typo or renamed resource file here is therefore not caught by the compiler.
        playerPlayButtonImage = Theme.getDrawable("ic_media_stream_player_play_button", true)
        // Both pause images, here and for the list item, are loaded from names containing
        // "stop_button".
        playerPauseButtonImage = Theme.getDrawable("ic_media_stream_player_stop_button", true)
        listItemPlayButtonImage = Theme.getDrawable("ic_media_stream_play_button", true)
        listItemPauseButtonImage = Theme.getDrawable("ic_media_stream_stop_button", true)
        playingIndicatorImage = Theme.getDrawable("ic_media_stream_playing_indicator", true)
        listItemPlaceholderImage = Theme.getDrawable("ic_media_stream_placeholder", true)
        rightIndicatorImage = Theme.getDrawable("ic_media_stream_chevron_right", true)
        downIndicatorImage = Theme.getDrawable("ic_media_stream_chevron_down", true)
        channelIconImage = Theme.getDrawable("ic_media_stream_channel", true)
        channelIndicatorImage = Theme.getDrawable("ic_media_stream_channel_chevron", true)
        captionsIconImage = Theme.getDrawable("ic_media_stream_captions", true)
        captionsExpandIconImage = Theme.getDrawable("ic_media_stream_captions_expand", true)
    }

    /**
     * Colors are packed ARGB ints. The default 0 is fully transparent, which is what any reader
     * sees before loadResources runs.
     */
    override var screenBackgroundColor: Int = 0
    override var screenMessageTextColor: Int = 0

    override var playerBackgroundColor: Int = 0
    override var playerTextColor: Int = 0

    override var listItemBackgroundColor: Int = 0
    override var listItemSeparatorColor: Int = 0
    override var listItemSelectedBackgroundFirstColor: Int = 0
    override var listItemSelectedBackgroundSecondColor: Int = 0
    override var listItemTextColor: Int = 0

    override var headerItemBackgroundColor: Int = 0
    override var headerItemSeparatorColor: Int = 0
    override var headerItemTextColor: Int = 0
    override var headerItemActionTextColor: Int = 0

    override var refreshButtonBackgroundColor: Int = 0
    override var refreshButtonTextColor: Int = 0

    override var sideMenuPlayerBackground: Int = 0
    override var sideMenuTextColor: Int = 0

    /**
     * These stay null until loadResources assigns them. The nullable type means every reader must
     * handle a missing image.
     */
    override var playerPlayButtonImage: Drawable? = null
    override var playerPauseButtonImage: Drawable? = null
    override var listItemPlayButtonImage: Drawable? = null
    override var listItemPauseButtonImage: Drawable? = null
    override var listItemPlaceholderImage: Drawable? = null
    override var playingIndicatorImage: Drawable? = null
    override var rightIndicatorImage: Drawable? = null
    override var downIndicatorImage: Drawable? = null
    override var channelIconImage: Drawable? = null
    override var channelIndicatorImage: Drawable? = null
    override var captionsIconImage: Drawable? = null
    override var captionsExpandIconImage: Drawable? = null

    /**
     * Declared after the drawables but assigned among the colors in loadResources. Declaration
     * order here has no effect because each property is set by name.
     */
    override var toggleOnColor: Int = 0

    override var captionsBackgroundColor: Int = 0
    override var captionsTextColor: Int = 0

    /**
     * The details colors are read as text first and background second, the reverse of the other
     * background/text pairs, so check the property name when wiring them up.
     */
    override var detailsTextColor: Int = 0
    override var detailsBackgroundColor: Int = 0
}
