/*
 * Declares the contract for every piece of text the media stream UI shows, with one no-argument
 * function per string. Screens depend on this interface, and an implementation decides where the
 * text comes from. All functions return a non-null String except mediaDetailsScreenTitle, whose
 * String? return lets an implementation report that no title exists.
 */
package com.pritelor.mediastream.feature.semantics

/**
 * Provides the copy shown by the media stream UI
 */
interface MediaStreamSemantics {
    fun actionLabel(): String
    /**
     * There are four alternative section titles: one for when the section is unavailable and one
     * for each session phase. The interface does not choose among them; the caller does.
     */
    fun detailsSectionTitleUnavailable(): String
    fun detailsSectionTitleBeforeSession(): String
    fun detailsSectionTitleDuringSession(): String
    fun detailsSectionTitleAfterSession(): String
    fun playerStatusPlayingText(): String
    fun playerStatusPausedText(): String
    fun playerStatusLoadingText(): String
    fun playerStatusErrorText(): String
    fun playerStatusErrorHeadphonesText(): String
    fun playerStatusErrorWirelessHeadphonesText(): String
    fun listEmptyText(): String
    fun listUnavailableText(): String
    fun listErrorText(): String
    fun changeVenueText(): String
    fun refreshButtonText(): String
    fun venuesScreenTitle(): String
    fun mediaItemsScreenTitle(): String
    fun notificationsPermissionRational():String
    /**
     * This is the only nullable return in the contract, so every implementation and caller must
     * treat a missing details title as a valid case.
     */
    fun mediaDetailsScreenTitle() : String?
    fun mediaChannelsScreenTitle() : String
    fun channelListTitle() : String
    fun captionsAvailableText(): String
    fun captionsUnavailableText(): String
    fun captionsTitleText(): String
    fun captionsDescriptionText(): String
    fun channelsTitleText(): String
    fun channelsDescriptionText(): String
    fun genericErrorText():String
}
