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
 * Holds every colour, image and text a media stream screen needs, resolved once from theme and
 * semantics when the state is built, plus the user action handlers.
 */
open class MediaStreamScreenState(
    val theme: MediaStreamTheme,
    val semantics: MediaStreamSemantics,
    val serviceProvider: MediaStreamServiceProvider,
    val onTrack: (TrackEvent) -> Unit,
) {

    /**
     * Colours are parsed here at construction, so a theme change is not picked up until a new
     * state is built.
     */
    val playerTheming = PlayerTheming(
        backgroundColor = Color.parseIntColor(theme.playerBackgroundColor),
        textColor = Color.parseIntColor(theme.playerTextColor),
        playingIndicatorImage = theme.playingIndicatorImage,
        listItemPlaceholderImage = theme.listItemPlaceholderImage,
    )

    val playerSemantics = PlayerSemantics(
        statusPlayingText = semantics.playerStatusPlayingText(),
        statusPausedText = semantics.playerStatusPausedText(),
        statusLoadingText = semantics.playerStatusLoadingText(),
        statusErrorText = semantics.playerStatusErrorText(),
        statusErrorHeadphonesText = semantics.playerStatusErrorHeadphonesText(),
        statusErrorWirelessHeadphonesText = semantics.playerStatusErrorWirelessHeadphonesText()
    )

    var playerButtonTheming = PlayerButtonTheming(
        playBackgroundImage = theme.playerPlayButtonImage,
        stopBackgroundImage = theme.playerPauseButtonImage,
    )

    var venueHeaderTheming = VenueHeaderTheming(
        backgroundColor = Color.parseIntColor(theme.headerItemBackgroundColor),
        separatorColor = Color.parseIntColor(theme.headerItemSeparatorColor),
        textColor = Color.parseIntColor(theme.headerItemTextColor),
        actionTextColor = Color.parseIntColor(theme.headerItemActionTextColor),
        indicatorImage = theme.downIndicatorImage,
        placeholderImage = theme.listItemPlaceholderImage,
    )
    var venueHeaderSemantics = VenueHeaderSemantics(
        changeVenueText = semantics.changeVenueText(),
    )

    var listTheming = ListTheming(
        playerButtonTheming = PlayerButtonTheming(
            playBackgroundImage = theme.listItemPlayButtonImage,
            stopBackgroundImage = theme.listItemPauseButtonImage,
        ),
        backgroundColor = Color.parseIntColor(theme.listItemBackgroundColor),
        separatorColor = Color.parseIntColor(theme.listItemSeparatorColor),
        selectedColorFirst = Color.parseIntColor(theme.listItemSelectedBackgroundFirstColor),
        selectedColorSecond = Color.parseIntColor(theme.listItemSelectedBackgroundSecondColor),
        textColor = Color.parseIntColor(theme.listItemTextColor),
        playingIndicatorImage = theme.playingIndicatorImage,
        listItemPlaceholderImage = theme.listItemPlaceholderImage,
        descriptionColor = Color.parseIntColor(theme.listItemTextColor),
    )
    var listSemantics = ListSemantics(
        emptyText = semantics.listEmptyText(),
        unavailableText = semantics.listUnavailableText(),
        errorText = semantics.listErrorText()
    )

    var refreshButtonTheming = RefreshButtonTheming(
        textColor = Color.parseIntColor(theme.refreshButtonTextColor),
        backgroundColor = Color.parseIntColor(theme.refreshButtonBackgroundColor)
    )
    var refreshButtonSemantics = RefreshButtonSemantics(
        text = semantics.refreshButtonText()
    )


    var screenTheming = ScreenTheming(
        backgroundColor = Color.parseIntColor(theme.screenBackgroundColor)
    )

    var captionsSemantics = CaptionsSemantics(
        captionsAvailableText = semantics.captionsAvailableText(),
        captionsUnavailableText = semantics.captionsUnavailableText()
    )

    var captionsSelectorSemantics = CaptionsSelectorSemantics(
        titleText = semantics.captionsTitleText(),
        descriptionText = semantics.captionsDescriptionText(),
    )

    var channelsSelectorSemantics = ChannelsSelectorSemantics(
        titleText = semantics.channelsTitleText(),
        descriptionText = semantics.channelsDescriptionText(),
    )

    var channelListSemantics = ChannelListSemantics(
        channelListTitle = semantics.channelListTitle(),
        contentErrorText = semantics.genericErrorText(),
    )


    var detailsSemantics = DetailsSemantics(
        contentErrorText = semantics.genericErrorText()
    )

    /**
     * The details screen uses its own background and text colours for the player and selectors
     * instead of the main player colours; the toggle's off colour is the details text colour.
     */
    var detailsTheming = DetailsTheming(
        playerTheming = PlayerTheming(
            backgroundColor = Color.parseIntColor(theme.detailsBackgroundColor),
            textColor = Color.parseIntColor(theme.detailsTextColor),
            playingIndicatorImage = theme.playingIndicatorImage,
            listItemPlaceholderImage = theme.listItemPlaceholderImage,
        ),
        playerButtonsTheming = PlayerButtonTheming(
            playBackgroundImage = theme.playerPlayButtonImage,
            stopBackgroundImage = theme.playerPauseButtonImage,
        ),
        channelSelectorTheming = ChannelSelectorTheming(
            textColor = Color.parseIntColor(theme.detailsTextColor),
            channelIconImage = theme.channelIconImage,
            navigateIconImage = theme.channelIndicatorImage,
        ),
        captionsSelectorTheming = CaptionsSelectorTheming(
            titleColor = Color.parseIntColor(theme.detailsTextColor),
            titleImage = theme.captionsIconImage,
            toggleOnColor = Color.parseIntColor(theme.toggleOnColor),
            toggleOffColor = Color.parseIntColor(theme.detailsTextColor),
        ),
        captionsTheming = CaptionsTheming(
            backgroundColor = Color.parseIntColor(theme.captionsBackgroundColor),
            textColor = Color.parseIntColor(theme.captionsTextColor),
            expandIconImage = theme.captionsExpandIconImage,
        ),
        backgroundColor = Color.parseIntColor(theme.detailsBackgroundColor),
        textColor = Color.parseIntColor(theme.detailsTextColor),
    )

    fun onTogglePlayer(item: MediaStreamItem?) {
        // Every handler here does nothing when the provider returns no service instance, so taps
        // before the service is bound are dropped silently.
        serviceProvider.getServiceInstance()?.let { service ->
            if (item != null && item.id != service.getCurrentItem()?.id) {
                onSelectItem(item)
            } else {
                // The track event is built before the toggle so it reports the venue and item as
                // they were when the user acted.
                AnalyticsBuilder.buildTrackEvent(
                    currentVenue = service.getCurrentVenue(),
                    currentItem = service.getCurrentItem()
                )?.run {
                    onTrack(this)
                }
                service.togglePlayStop()
            }
        }
    }

    fun onSelectItem(item: MediaStreamItem) {
        serviceProvider.getServiceInstance()?.let { service ->
            AnalyticsBuilder.buildTrackEvent(
                currentVenue = service.getCurrentVenue(),
                currentItem = item
            )?.run {
                onTrack(this)
            }
            // Tracking always fires, but play is only called for a different item, so selecting
            // the item already loaded does not restart it.
            if (item.id != service.getCurrentItem()?.id) {
                service.play(item = item)
            }
        }
    }

    fun onSelectChannel(item: MediaStreamItem, channel: MediaStreamChannel) {
        serviceProvider.getServiceInstance()?.let { service ->
            AnalyticsBuilder.buildTrackEvent(
                currentVenue = service.getCurrentVenue(),
                currentItem = item
            )?.run {
                onTrack(this)
            }
            // Playback switches to the channel without comparing it to the current one; the event
            // is tracked against the passed item rather than the service's current item.
            service.play(channel)
        }
    }

    fun onChangeVenue() {
        onNavigate(
            nav = MediaStreamVenuesScreenComponent.buildNav()
        )
    }

    fun onShowDetails() {
        serviceProvider.getServiceInstance()?.let { service ->
            if (service.getCurrentItem() != null) {
                onNavigate(
                    nav = MediaStreamDetailsScreenComponent.buildNav()
                )
            }
        }
    }

    fun onShowChannels() {
        serviceProvider.getServiceInstance()?.let { service ->
            if (service.getCurrentItem() != null) {
                onNavigate(
                    nav = MediaStreamChannelsScreenComponent.buildNav()
                )
            }
        }
    }

    /**
     * All navigation goes through this single method so subclasses and handlers share one route to
     * ReplaceInfoUtil.
     */
    fun onNavigate(nav: Nav) {
        ReplaceInfoUtil.post(nav)
    }

}
