/*
 * Describes the map screen to navigation: its path, the standard menu row and a map fragment built
 * anew on every read.
 */
package com.pritelor.screen.map

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment
import com.selbero.azimov.pojo.Nav

class DefaultMapComponent : MapComponent {
    override val path: String get() = Nav.PATH_MAP

    override val fragment: Fragment get() = Places_GMap_Activity_Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * Built once and kept, so every module registers into this same registry.
     */
    override val mapCreatorRegistry: DeepMapCreatorRegistry = DeepMapCreatorRegistry()
}
