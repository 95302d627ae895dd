package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel

/**
 * The view of one match of the list; the list hands it each match it shows.
 */
abstract class MatchView(context: Context) : LinearLayout(context) {

    abstract fun setMatch(activity: Activity, match: MatchViewModel)
}
