/*
 * Defines the detail map screen as a variant of PointrScreenComponent. It serves a
 * DetailPointrMapFragment under the full-screen path and also offers the original map path as a
 * secondary route. The constructor arguments are passed straight to the parent.
 */
package com.pritelor.pointr

import android.content.Context

import androidx.fragment.app.Fragment

import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.pointr.config.PointrConfigParams
import com.pritelor.pointr.presentation.DetailPointrMapFragment

/**
 * Pointr feature's detail map screen component
 */
open class PointrDetailScreenComponent(
    context: Context,
    product: Product,
    configuration: PointrConfigParams
) : PointrScreenComponent(
    context, product, configuration
) {

    /**
     * A new fragment is created on every read of this property.
     */
    override val fragment: Fragment
        get() = DetailPointrMapFragment()

    override val menuItem: MenuItemInflater
        get() = StandardMenuItemVH.Companion

    override val path: String
        get() = DETAIL_MAP_FULL_SCREEN_PATH

    /**
     * Gives the non-full-screen path, so the detail screen can be reached under both paths.
     */
    fun getSecondaryPath() = DETAIL_MAP_ORIGINAL_PATH

    companion object {
        /**
         * Keys used by this screen's feature: an accessibility name key, a directions key and the
         * two route paths.
         */
        const val ACCESSIBILITY_VENUE_MAP_NAME = "venue_map_name"
        const val DETAIL_MAP_DIRECTIONS = "DIRECTIONS"
        const val DETAIL_MAP_FULL_SCREEN_PATH = "/pointer_map_full"
        const val DETAIL_MAP_ORIGINAL_PATH = "/pointer_map"
    }
}
