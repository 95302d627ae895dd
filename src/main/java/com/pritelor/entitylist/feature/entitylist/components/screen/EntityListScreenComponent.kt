package com.pritelor.entitylist.feature.entitylist.components.screen

import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.screen.ScreenComponent

/**
 * The entity list screen (/entity_list). Its fragment comes with the entity-list feature, which is
 * not in the build yet; until then the path opens an empty screen.
 */
open class EntityListScreenComponent(private val product: Product) : ScreenComponent {
    override val path: String get() = PATH

    override val fragment: Fragment get() = Fragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    companion object {
        const val PATH = "/entity_list"
    }
}
