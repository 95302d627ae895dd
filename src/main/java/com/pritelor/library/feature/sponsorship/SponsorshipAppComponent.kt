package com.pritelor.library.feature.sponsorship

import com.pritelor.core.AppComponent
import com.pritelor.library.feature.schedule.api.domain.model.ScheduleItem
import com.pritelor.library.feature.schedule.domain.ScheduleListAugmenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

/**
 * Sponsorship in the schedule list. The tree has no source of sponsor items for the list, so the
 * augmenter leaves the list as it is.
 */
open class SponsorshipAppComponent : AppComponent {
    open val sponsorshipAugmenter: ScheduleListAugmenter = object : ScheduleListAugmenter {
        override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> = upstream
    }
}
