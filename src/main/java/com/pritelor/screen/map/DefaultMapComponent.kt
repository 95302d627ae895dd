package com.pritelor.screen.map

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.pojo.Nav

class DefaultMapComponent : MapComponent {
    override val path: String get() = Nav.PATH_MAP

    override val fragment: Fragment get() = runCatching { Class.forName(FRAGMENT).getDeclaredConstructor().newInstance() as Fragment }.getOrElse { Fragment() }

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    companion object {
        /** The screen's fragment, by name: it joins the build with the screens part (a plain Fragment until then). */
        private const val FRAGMENT = "com.selbero.azimov.fragments.Places_GMap_Activity_Fragment"
    }
}
