/*
 * Supplies the favorites screen: the favorites path, a new Favorites_Activity_Fragment on each
 * read of fragment, and the standard menu row.
 */
package com.pritelor.screen.favorites.sessions

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.selbero.azimov.fragments.Favorites_Activity_Fragment
import com.selbero.azimov.pojo.Nav

class DefaultFavoriteScreenComponent : FavoriteScreenComponent {
    override val path: String get() = Nav.PATH_FAVORITES

    override val fragment: Fragment get() = Favorites_Activity_Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH
}
