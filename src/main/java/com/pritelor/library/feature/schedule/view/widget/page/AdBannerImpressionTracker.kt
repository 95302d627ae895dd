/*
 * Sends an analytics impression event for each sponsorship banner that newly appears in the
 * schedule list. Each call to calculateTrackingItems moves the stored visible positions into a
 * previous snapshot and stores the new ones. trackImpression then fires events only for positions
 * missing from that snapshot, so a banner that stays on screen across passes is reported once.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleAdapter
import com.pritelor.library.feature.sponsorship.analytics.AdBannerImpressionTrackEvent
import com.pritelor.library.feature.sponsorship.view.model.SponsorshipViewModel

class AdBannerImpressionTracker(
        private val analyticsComponent: AnalyticsComponent = Product.getInstance().get(AnalyticsComponent::class)
) {
    /**
     * Positions from the latest pass, kept between calls so the next pass has something to compare
     * against.
     */
    private val currentViewedPositions = arrayListOf<Int>()
    private val previouslyViewedPositions = arrayListOf<Int>()

    fun calculateTrackingItems(
            visiblePositions: ArrayList<Int>,
            scheduleListAdapter: ScheduleAdapter
    ) {
        if (currentViewedPositions.isEmpty()) {
            currentViewedPositions.addAll(visiblePositions)
        } else {
            if (previouslyViewedPositions.isNotEmpty()) {
                previouslyViewedPositions.clear()
            }

            // Example: if the last pass stored [3,4,5] and the new one is [4,5,6], previous
            // becomes [3,4,5] and current becomes [4,5,6]. Only position 6 is then checked for a
            // banner.
            previouslyViewedPositions.addAll(currentViewedPositions)
            currentViewedPositions.clear()
            currentViewedPositions.addAll(visiblePositions)
        }


        trackImpression(
                scheduleListAdapter,
                currentViewedPositions,
                previouslyViewedPositions
        )
    }

    // Tracks sponsorship banners at positions that were not visible in the previous pass
    fun trackImpression(
            scheduleListAdapter: ScheduleAdapter,
            currentViewedPositions: ArrayList<Int>,
            previouslyViewedPositions: ArrayList<Int>
    ) {
        currentViewedPositions.forEach { position ->
            when {
                // An empty snapshot, as on the first pass, means every visible position counts as
                // new.
                previouslyViewedPositions.isEmpty() -> {
                    val viewModel = scheduleListAdapter.getItemAt(position)
                    if (viewModel is SponsorshipViewModel) {
                        submitBannerImpressionEvent(viewModel)
                    }
                }
                !previouslyViewedPositions.contains(position) -> {
                    val viewModel = scheduleListAdapter.getItemAt(position)
                    if (viewModel is SponsorshipViewModel) {
                        submitBannerImpressionEvent(viewModel)
                    }
                }
            }
        }
    }

    private fun submitBannerImpressionEvent(viewModel: SponsorshipViewModel) {
        // Every event is tagged with the fixed location "schedule", whatever the banner.
        analyticsComponent.analyticsTrackUseCase.track(
                AdBannerImpressionTrackEvent(
                        locationName = "schedule",
                        adBannerLink = viewModel.link ?: "",
                        adBannerName = viewModel.altText
                )
        )
    }
}
