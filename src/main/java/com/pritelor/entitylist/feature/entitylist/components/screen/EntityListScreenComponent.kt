/*
 * Registers the entity list screen under its path and hands out a fresh fragment along with the
 * default theme, texts and layout settings. Every getter is open, so a subclass can replace any of
 * them.
 */
package com.pritelor.entitylist.feature.entitylist.components.screen

import android.content.Context
import androidx.fragment.app.Fragment
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.entitylist.feature.entitylist.config.DefaultEntityListConfig
import com.pritelor.entitylist.feature.entitylist.config.EntityListConfig
import com.pritelor.entitylist.feature.entitylist.semantics.DefaultEntityListSemantics
import com.pritelor.entitylist.feature.entitylist.semantics.EntityListSemantics
import com.pritelor.entitylist.feature.entitylist.theme.DefaultEntityListTheme
import com.pritelor.entitylist.feature.entitylist.theme.EntityListTheme
import com.pritelor.entitylist.feature.entitylist.view.EntityListFragment
import com.pritelor.screen.ScreenComponent

/**
 * The entity list screen (/entity_list?type=<details_display_type>) with its theme, texts and
 * layout settings.
 */
open class EntityListScreenComponent(private val product: Product) : ScreenComponent {
    /**
     * The fragment's navigation link starts with this path.
     */
    override val path: String get() = PATH

    /**
     * This is a getter, so each read creates a new fragment instance.
     */
    override val fragment: Fragment get() = EntityListFragment()

    override val menuItem: MenuItemInflater get() = StandardMenuItemVH

    /**
     * Each call builds a new default theme. The fragment calls this inside its composition, so a
     * recomposition can ask again.
     */
    open fun getTheme(): EntityListTheme = DefaultEntityListTheme()

    /**
     * The semantics read their texts from the given context, and each call builds a new instance.
     */
    open fun getSemantics(context: Context): EntityListSemantics = DefaultEntityListSemantics(context)

    /**
     * Returns the settings-backed layout. Its values are read per entity type each time they are
     * asked for.
     */
    open fun getConfig(): EntityListConfig = DefaultEntityListConfig()

    companion object {
        // A compile-time constant, so other code can refer to the path without creating a
        // component.
        const val PATH = "/entity_list"
    }
}
