package com.pritelor.library.feature.schedule.analytics

import com.selbero.azimov.fragments.analytics.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * The schedule screen was seen.
 */
class ScheduleScreenView(nav: Nav) : ScreenView("schedule", nav)
