/*
 * Declares every value the Pointr components read at run time: setup numbers, UI texts,
 * quick-action flags, map-pin zoom bounds and the JSON that describes quick actions. Each member
 * is a getter with no parameters, so an implementation such as DefaultPointrConfig can look values
 * up on each call rather than fix them when it is built. Callers depend only on this interface, so
 * another implementation can supply other values without changes to them.
 */
package com.pritelor.pointr.config

/**
 * Interface to hold all "Live" Settings possible in the Pointr SDK
 */
interface PointrConfig {

    // Pointr Setup
    fun defaultLevel(): Int

    fun defaultAnimation(): Int

    fun timeIntervalForNavigation(): Double

    fun maxAttemptsForNavigation(): Int

    // Semantics
    fun venueCardDirectionsButtonText() : String

    fun detailsDisplayCardButtonText() : String

    fun venueCardDetailsButtonText() : String

    fun pathFindingModeNormalButtonText() : String

    fun pathFindingModeAccessibleButtonText() : String

    fun pathFindingModeNavigateLabelText() : String

    fun venueCardDirectionsStartButtonText() : String

    fun buildingListTitleText(): String

    fun emptyViewGenericTitle(): String

    fun emptyViewGenericBody(): String

    fun emptyViewGenericCallToAction(): String

    fun emptyViewConnectionFailedTitle(): String

    fun emptyViewConnectionFailedBody(): String

    fun emptyViewConnectionFailedCallToAction(): String

    fun messageWhenNavigationIsLoading(): String

    fun routeErrorMessage(): String

    fun myAgendaQuickActionButtonTitle(): String

    fun recommendationsQuickActionButtonTitle(): String

    fun myAgendaVenueInfoTitle(): String

    fun recommendationsVenueInfoTitle(): String

    fun showMoreSessionsTitle(): String

    fun showQuickActionButtonIcons(): Boolean

    /**
     * The zoom bounds are Floats, and the contract sets no rule that the minimum stays below the
     * maximum, so any ordering is up to the implementation.
     */
    fun quickActionMapPinMaximumZoomLevel(): Float

    fun quickActionMapPinMinimumZoomLevel(): Float

    fun quickActionMapPinAllowOverlap(): Boolean

    fun quickActionMyAgendaEnabled(): Boolean

    fun quickActionRecommendationsEnabled(): Boolean

    fun showQuickActionMapPinLabels(): Boolean

    fun quickActionMapPinTextOverlapsIcon(): Boolean

    fun navigationWithModeErrorMessage(): String

    fun emptyMyAgendaQuickActionItemsText(): String

    fun emptyRecommendationsQuickActionItemsText(): String

    fun loadingQuickActionsItemsText(): String

    /**
     * This returns JSON as a plain String; nothing in the contract parses or validates it.
     */
    fun quickActionsConfigJson(): String

    fun quickActionsRecommendationsConfigJson(): String

    fun quickActionsSessionGroupTitle(): String

    fun buildingSelectorEnabled(): Boolean

    /** Content description for the close buttons that exit Pointr components. */
    fun closeAccessibilityButton(): String
}
