/*
 * Maps domain sections to header rows, and domain entries to rows carrying a Nav, the link's raw
 * query and parsed options.
 */
package com.pritelor.core.navigation.view.item

import com.pritelor.core.navigation.domain.NavMenuItem
import com.pritelor.core.navigation.domain.NavMenuSection
import com.selbero.azimov.pojo.Nav
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns the side menu's sections and entries into the rows the drawer shows.
 */
class MenuItemViewFactory {

    fun create(section: NavMenuSection): MenuItem = MenuItem(section.id, section.title, isSection = true)

    fun create(item: NavMenuItem): DrawerMenuItem = DrawerMenuItem(
        item.id,
        item.title,
        item.icon,
        Nav(item.uri),
        item.uri.encodedQuery,
        try {
            // Empty options become an empty object and malformed JSON falls back to one, so bad
            // options give no options instead of an exception.
            JSONObject(item.options.ifEmpty { "{}" })
        } catch (e: JSONException) {
            JSONObject()
        }
    )
}
