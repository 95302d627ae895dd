package com.pritelor.library.feature.schedule.analytics

import com.selbero.azimov.fragments.analytics.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * A filtered sessions list was seen.
 */
class SessionsScreenView(nav: Nav) : ScreenView("sessions", nav)
