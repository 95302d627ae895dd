package com.selbero.azimov.view.util

import android.graphics.Color
import android.view.View
import android.view.Window
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import java.util.EnumSet

/**
 * Edge-to-edge layout: pads views by the system bars / display cutout they would otherwise be
 * drawn under, and keeps the status-bar icons readable on the status-bar colour.
 */
object EdgeToEdgeManager {

    enum class InsetPadding { TOP, LEFT, RIGHT, BOTTOM }

    enum class InsetType(val mask: Int) {
        SYSTEM_BARS(WindowInsetsCompat.Type.systemBars()),
        DISPLAY_CUTOUT(WindowInsetsCompat.Type.displayCutout())
    }

    /** Pads [view] on the given sides by the insets of the given types. */
    @JvmStatic
    fun applyEdgeToEdgeInsets(view: View?, sides: EnumSet<InsetPadding>, types: EnumSet<InsetType>) {
        view ?: return
        val mask = types.fold(0) { acc, type -> acc or type.mask }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
            val insets = windowInsets.getInsets(mask)
            v.setPadding(
                if (InsetPadding.LEFT in sides) insets.left else 0,
                if (InsetPadding.TOP in sides) insets.top else 0,
                if (InsetPadding.RIGHT in sides) insets.right else 0,
                if (InsetPadding.BOTTOM in sides) insets.bottom else 0
            )
            windowInsets
        }
        ViewCompat.requestApplyInsets(view)
    }

    /** Stops padding [view] by insets and clears its padding. */
    @JvmStatic
    fun removeInsets(view: View?) {
        view ?: return
        ViewCompat.setOnApplyWindowInsetsListener(view, null)
        view.setPadding(0, 0, 0, 0)
    }

    /** Sizes [overlay] (a view under the status bar) to the status bar's height. */
    @JvmStatic
    fun applyDummyStatusBarOverlay(window: Window, overlay: View?) {
        overlay ?: return
        ViewCompat.setOnApplyWindowInsetsListener(overlay) { v, windowInsets ->
            val top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.layoutParams = v.layoutParams.apply { height = top }
            windowInsets
        }
        ViewCompat.requestApplyInsets(overlay)
    }

    /** Dark status-bar icons on a light [statusBarColor], light icons on a dark one. */
    @JvmStatic
    fun updateStatusBarIconAppearanceFromView(window: Window, statusBarColor: Int) {
        val light = Color.alpha(statusBarColor) > 0 && ColorUtils.calculateLuminance(statusBarColor) > 0.5
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }
}
