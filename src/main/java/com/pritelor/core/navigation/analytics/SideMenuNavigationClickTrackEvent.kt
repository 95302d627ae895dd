/*
 * Builds an analytics event for a side-menu click, whose properties capture the clicked item's
 * link path, title, query, options and id when it is constructed.
 */
package com.pritelor.core.navigation.analytics

import com.pritelor.analytics2.domain.TrackEvent
import com.pritelor.core.navigation.view.item.DrawerMenuItem

class SideMenuNavigationClickTrackEvent(drawerMenuItem: DrawerMenuItem) : TrackEvent {

    override val name: String
        get() = "side_menu_navigation_click.v1"

    override val properties: Map<String, Any?>

    init {
        properties = with(drawerMenuItem) {

            // Empty options become null; otherwise each key maps to its value.
            val optionsMap = options.takeIf { it.length() != 0 }
                ?.keys()
                ?.asSequence()
                ?.associateWith { options.get(it) }

            mapOf(
                "link" to nav.path,
                "title" to title,
                "params" to query.takeIf { !query.isNullOrEmpty() },
                "options" to optionsMap,
                "menuItemId" to id
            )
        }
    }
}
