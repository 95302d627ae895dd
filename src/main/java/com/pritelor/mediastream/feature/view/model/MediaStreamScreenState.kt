/*
 * Holds the styling, text and user-action handlers shared by the media stream screens. Theme and
 * semantics values are read once, when the instance is built, and grouped into styling and text
 * objects for the player, list, header, refresh button, captions, channels and details views. Each
 * action handler looks up the playback service through the provider on every call and does nothing
 * when there is none. Before acting it reports analytics through onTrack, then either drives the
 * service (play, toggle, switch channel) or hands a navigation target to onNavigate.
 */
package com.pritelor.mediastream.feature.view.model

import androidx.compose.ui.graphics.Color

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.mediastream.component.MediaStreamChannelsScreenComponent
import com.pritelor.mediastream.component.MediaStreamDetailsScreenComponent
import com.pritelor.mediastream.component.MediaStreamVenuesScreenComponent
import com.pritelor.mediastream.feature.analytics.AnalyticsBuilder
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.semantics.MediaStreamSemantics
import com.pritelor.mediastream.feature.service.MediaStreamServiceProvider
import com.pritelor.mediastream.feature.view.theme.MediaStreamTheme
import com.pritelor.mediastream.feature.view.util.parseIntColor
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

/**
 * Open so that screen-specific states, such as the venues state, can extend it. The constructor
 * parameters are public, so subclasses and the UI can read them directly.
 */
open class MediaStreamScreenState(
    val theme: MediaStreamTheme,
    val semantics: MediaStreamSemantics,
    val serviceProvider: MediaStreamServiceProvider,
    val onTrack: (TrackEvent) -> Unit,
) {

    /**
     * Player bar styling. Unlike most groups below, it is a val and cannot be replaced after
     * construction.
     */
    val playerTheming = PlayerTheming(
        backgroundColor = Color.parseIntColor(theme.playerBackgroundColor),
        textColor = Color.parseIntColor(theme.playerTextColor),
        playingIndicator = theme.playingIndicatorImage,
        placeholderImage = theme.listItemPlaceholderImage,
    )

    val playerSemantics = PlayerSemantics(
        statusPlaying = semantics.playerStatusPlayingText(),
        statusPaused = semantics.playerStatusPausedText(),
        statusLoading = semantics.playerStatusLoadingText(),
        statusError = semantics.playerStatusErrorText(),
        statusErrorHeadphonesRequired = semantics.playerStatusErrorHeadphonesText(),
        statusErrorWirelessHeadphones = semantics.playerStatusErrorWirelessHeadphonesText()
    )

    /**
     * Declared var, like the groups after it, so a caller may assign a different group at runtime.
     * Nothing here re-derives it from theme afterwards.
     */
    var playerButtonTheming = PlayerButtonTheming(
        playButton = theme.playerPlayButtonImage,
        pauseButton = theme.playerPauseButtonImage,
    )

    var venueHeaderTheming = VenueHeaderTheming(
        backgroundColor = Color.parseIntColor(theme.headerItemBackgroundColor),
        separatorColor = Color.parseIntColor(theme.headerItemSeparatorColor),
        textColor = Color.parseIntColor(theme.headerItemTextColor),
        actionColor = Color.parseIntColor(theme.headerItemActionTextColor),
        actionIndicator = theme.downIndicatorImage,
        placeholderImage = theme.listItemPlaceholderImage,
    )
    var venueHeaderSemantics = VenueHeaderSemantics(
        actionText = semantics.changeVenueText(),
    )

    /**
     * The list message text color reuses the item text color. The placeholder and playing
     * indicator are the same images the player uses.
     */
    var listTheming = ListTheming(
        buttonTheming = PlayerButtonTheming(
            playButton = theme.listItemPlayButtonImage,
            pauseButton = theme.listItemPauseButtonImage,
        ),
        backgroundColor = Color.parseIntColor(theme.listItemBackgroundColor),
        separatorColor = Color.parseIntColor(theme.listItemSeparatorColor),
        selectedBackgroundFirstColor = Color.parseIntColor(theme.listItemSelectedBackgroundFirstColor),
        selectedBackgroundSecondColor = Color.parseIntColor(theme.listItemSelectedBackgroundSecondColor),
        textColor = Color.parseIntColor(theme.listItemTextColor),
        playingIndicator = theme.playingIndicatorImage,
        placeholderImage = theme.listItemPlaceholderImage,
        messageTextColor = Color.parseIntColor(theme.listItemTextColor),
    )
    var listSemantics = ListSemantics(
        emptyMessage = semantics.listEmptyText(),
        unavailableMessage = semantics.listUnavailableText(),
        errorMessage = semantics.listErrorText()
    )

    var refreshButtonTheming = RefreshButtonTheming(
        textColor = Color.parseIntColor(theme.refreshButtonTextColor),
        backgroundColor = Color.parseIntColor(theme.refreshButtonBackgroundColor)
    )
    var refreshButtonSemantics = RefreshButtonSemantics(
        actionText = semantics.refreshButtonText()
    )


    var screenTheming = ScreenTheming(
        backgroundColor = Color.parseIntColor(theme.screenBackgroundColor)
    )

    var captionsSemantics = CaptionsSemantics(
        availableText = semantics.captionsAvailableText(),
        unavailableText = semantics.captionsUnavailableText()
    )

    var captionsSelectorSemantics = CaptionsSelectorSemantics(
        title = semantics.captionsTitleText(),
        description = semantics.captionsDescriptionText(),
    )

    var channelsSelectorSemantics = ChannelsSelectorSemantics(
        title = semantics.channelsTitleText(),
        description = semantics.channelsDescriptionText(),
    )

    var channelListSemantics = ChannelListSemantics(
        title = semantics.channelListTitle(),
        genericErrorText = semantics.genericErrorText(),
    )


    var detailsSemantics = DetailsSemantics(
        genericErrorText = semantics.genericErrorText()
    )

    /**
     * Details styling comes from the details palette. The channel and captions selectors reuse the
     * details text color, and so does the captions toggle's off state, so changing
     * detailsTextColor changes all of them.
     */
    var detailsTheming = DetailsTheming(
        playerTheming = PlayerTheming(
            backgroundColor = Color.parseIntColor(theme.detailsBackgroundColor),
            textColor = Color.parseIntColor(theme.detailsTextColor),
            playingIndicator = theme.playingIndicatorImage,
            placeholderImage = theme.listItemPlaceholderImage,
        ),
        buttonTheming = PlayerButtonTheming(
            playButton = theme.playerPlayButtonImage,
            pauseButton = theme.playerPauseButtonImage,
        ),
        channelSelectorTheming = ChannelSelectorTheming(
            textColor = Color.parseIntColor(theme.detailsTextColor),
            channelIcon = theme.channelIconImage,
            selectIndicator = theme.channelIndicatorImage,
        ),
        captionsSelectorTheming = CaptionsSelectorTheming(
            textColor = Color.parseIntColor(theme.detailsTextColor),
            captionsIcon = theme.captionsIconImage,
            toggleOnColor = Color.parseIntColor(theme.toggleOnColor),
            toggleOffColor = Color.parseIntColor(theme.detailsTextColor),
        ),
        captionsTheming = CaptionsTheming(
            backgroundColor = Color.parseIntColor(theme.captionsBackgroundColor),
            textColor = Color.parseIntColor(theme.captionsTextColor),
            captionsExpandIcon = theme.captionsExpandIconImage,
        ),
        backgroundColor = Color.parseIntColor(theme.detailsBackgroundColor),
        textColor = Color.parseIntColor(theme.detailsTextColor),
    )

    /**
     * Tapping an item that differs from the current one switches to it. Tapping the current item,
     * or passing null, tracks the current venue and item and toggles play/stop. Example: with item
     * a current, a tap on b plays b, while a tap on a or null toggles a.
     */
    fun onTogglePlayer(item: MediaStreamItem?) {
        // When the provider has no service instance, every handler in this class that uses it does
        // nothing.
        serviceProvider.serviceInstance?.let { service ->
            if (item != null && item.id != service.currentItem?.id) {
                onSelectItem(item)
            } else {
                // buildTrackEvent may yield null, in which case no event is sent but the toggle
                // still happens.
                AnalyticsBuilder.buildTrackEvent(
                    venue = service.currentVenue,
                    item = service.currentItem
                )?.run {
                    onTrack(this)
                }
                service.togglePlayStop()
            }
        }
    }

    /**
     * An event is tracked even when item is already current, but play is only called for a
     * different item, so reselecting the current item does not restart it.
     */
    fun onSelectItem(item: MediaStreamItem) {
        serviceProvider.serviceInstance?.let { service ->
            AnalyticsBuilder.buildTrackEvent(
                venue = service.currentVenue,
                item = item
            )?.run {
                onTrack(this)
            }
            if (item.id != service.currentItem?.id) {
                service.play(item = item)
            }
        }
    }

    /**
     * item is used only for the analytics event. Playback is switched with play(channel) on every
     * call, whether or not that channel is already playing.
     */
    fun onSelectChannel(item: MediaStreamItem, channel: MediaStreamChannel) {
        serviceProvider.serviceInstance?.let { service ->
            AnalyticsBuilder.buildTrackEvent(
                venue = service.currentVenue,
                item = item
            )?.run {
                onTrack(this)
            }
            service.play(channel)
        }
    }

    /**
     * Navigation to the venue list needs no service, unlike the details and channels handlers
     * below.
     */
    fun onChangeVenue() {
        onNavigate(
            nav = MediaStreamVenuesScreenComponent.buildNav()
        )
    }

    /**
     * Details open only when a service exists and has a current item; otherwise the call is
     * ignored.
     */
    fun onShowDetails() {
        serviceProvider.serviceInstance?.let { service ->
            if (service.currentItem != null) {
                onNavigate(
                    nav = MediaStreamDetailsScreenComponent.buildNav()
                )
            }
        }
    }

    /**
     * Same guard as onShowDetails, applied to the channel list.
     */
    fun onShowChannels() {
        serviceProvider.serviceInstance?.let { service ->
            if (service.currentItem != null) {
                onNavigate(
                    nav = MediaStreamChannelsScreenComponent.buildNav()
                )
            }
        }
    }

    /**
     * All navigation in these state classes goes through here, including the venue subclass's
     * selection handler.
     */
    fun onNavigate(nav: Nav) {
        ReplaceInfoUtil.post(nav)
    }

}
