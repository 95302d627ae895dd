package com.pritelor.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater

/**
 * A screen registered by a module: the product maps [path] to the class of [fragment] in Nav and
 * registers [menuItem] as the side-menu row for that path.
 */
interface ScreenComponent {

    val path: String

    val fragment: Fragment

    val menuItem: MenuItemInflater

    fun init() {
    }
}
