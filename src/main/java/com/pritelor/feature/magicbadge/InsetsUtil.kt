/*
 * Sets up edge-to-edge layout for screens that draw their own top bar. The master holder view gets
 * padding on all four sides, taken from system bar and display cutout insets. The dummy status bar
 * view is then applied to the activity window as a status bar overlay.
 */
package com.pritelor.feature.magicbadge

import android.app.Activity
import android.view.View
import com.selbero.azimov.R
import com.selbero.azimov.view.util.EdgeToEdgeManager
import java.util.EnumSet

object InsetsUtil {
    fun insetsForCustomTopBar(activity: Activity) {
        // Each view has its existing insets removed before new handling is applied to it.
        EdgeToEdgeManager.removeInsets(activity.findViewById<View>(R.id.rl_master_holder))
        EdgeToEdgeManager.applyEdgeToEdgeInsets(
            activity.findViewById<View>(R.id.rl_master_holder),
            EnumSet.of(
                EdgeToEdgeManager.InsetPadding.TOP,
                EdgeToEdgeManager.InsetPadding.LEFT,
                EdgeToEdgeManager.InsetPadding.RIGHT,
                EdgeToEdgeManager.InsetPadding.BOTTOM
            ),
            EnumSet.of(
                EdgeToEdgeManager.InsetType.SYSTEM_BARS,
                EdgeToEdgeManager.InsetType.DISPLAY_CUTOUT
            )
        )
        EdgeToEdgeManager.removeInsets(activity.findViewById<View>(R.id.dummy_status_bar))
        EdgeToEdgeManager.applyDummyStatusBarOverlay(
            activity.window,
            activity.findViewById<View>(R.id.dummy_status_bar)
        )
    }
}
