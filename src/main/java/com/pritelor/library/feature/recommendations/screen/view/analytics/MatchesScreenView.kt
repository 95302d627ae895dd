package com.pritelor.library.feature.recommendations.screen.view.analytics

import com.selbero.azimov.fragments.analytics.ScreenView
import com.selbero.azimov.pojo.Nav

/**
 * The matches screen was seen.
 */
class MatchesScreenView(nav: Nav) : ScreenView("matches", nav)
