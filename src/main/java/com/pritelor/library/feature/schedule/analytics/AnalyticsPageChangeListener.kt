package com.pritelor.library.feature.schedule.analytics

import androidx.viewpager2.widget.ViewPager2
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel

/**
 * Reports which tab of the schedule (Schedule, My Agenda, ...) is looked at: when a tab is
 * selected, and again through [makeTrackCall] when the screen comes back.
 */
open class AnalyticsPageChangeListener : ViewPager2.OnPageChangeCallback() {

    var pages: List<SchedulePageViewModel> = emptyList()

    private var currentPosition = -1

    override fun onPageSelected(position: Int) {
        currentPosition = position
        makeTrackCall()
    }

    open fun makeTrackCall() {
        val page = pages.getOrNull(currentPosition) ?: return
        Product.getInstance().get(AnalyticsComponent::class).analyticsTrackUseCase.track(ScheduleTabTrackEvent(page))
    }

    fun clearPages() {
        pages = emptyList()
        currentPosition = -1
    }

    class ScheduleTabTrackEvent(page: SchedulePageViewModel) : TrackEvent {
        override val name: String = "schedule_tab_view.v1"
        override val properties: Map<String, Any?> = mapOf("tab" to page.pageType.urlType, "title" to page.name)
    }
}
